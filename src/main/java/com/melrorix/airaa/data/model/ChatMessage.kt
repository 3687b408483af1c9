/*
 * Room entity that stores one chat message per row of chat_messages.
 */
package com.melrorix.airaa.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only id and status are var, so only they can change after construction; the audio and image
 * paths stay null unless given.
 */
@Entity(tableName = "chat_messages")
data class ChatMessage(
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
    val userId: String = "",
    val content: String = "",
    val sender: String = "",
    val timestampMillis: Long = 0,
    val type: String = "",
    val audioPath: String? = null,
    val imagePath: String? = null,
    var status: String = "SENT"
)
