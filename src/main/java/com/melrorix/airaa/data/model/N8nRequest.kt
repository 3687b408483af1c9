/*
 * Groups five string fields into one immutable request value.
 */
package com.melrorix.airaa.data.model

data class N8nRequest(
    val user_id: String,
    val type: String,
    val user: String,
    val file_path: String,
    val media: String
)
