/*
 * Small context helpers: the AI's display name from string resources and the device clock format.
 */
package com.melrorix.airaa.utils

import android.content.Context
import android.text.format.DateFormat
import com.melrorix.airaa.R

fun getAiNickname(context: Context): String = context.getString(R.string.ai_name)

/** The device's 12/24-hour clock setting. */
fun is24HourFormat(context: Context): Boolean = DateFormat.is24HourFormat(context)
