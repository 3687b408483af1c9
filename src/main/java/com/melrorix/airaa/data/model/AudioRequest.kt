/*
 * Holds a user id and a media string as one immutable value.
 */
package com.melrorix.airaa.data.model

data class AudioRequest(val user_id: String, val media: String)
