/*
 * Room entity that stores one call record per row of call_logs.
 */
package com.melrorix.airaa.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room generate the key, and the timestamp defaults to the creation time in
 * milliseconds.
 */
@Entity(tableName = "call_logs")
data class CallLog(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    val durationSeconds: Long = 0,
    val timestamp: Long = System.currentTimeMillis(),
    val callType: String = "MISSED"
)
