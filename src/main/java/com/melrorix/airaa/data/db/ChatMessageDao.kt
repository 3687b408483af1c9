/*
 * Declares Room access to chat_messages, where every read is scoped to one userId; reads emit
 * Flows, writes suspend, and a status column separates LOCAL_ONLY rows from COMMITTED ones.
 */
package com.melrorix.airaa.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.melrorix.airaa.data.model.ChatMessage

import kotlinx.coroutines.flow.Flow

@Dao
interface ChatMessageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: ChatMessage)

    @Query("SELECT * FROM chat_messages WHERE userId = :uid ORDER BY timestampMillis ASC")
    fun getAllMessages(uid: String): Flow<List<ChatMessage>>

    /**
     * Unlike markUserMessagesAsRead, this ignores userId and removes LOCAL_ONLY rows for every
     * user.
     */
    @Query("DELETE FROM chat_messages WHERE status = 'LOCAL_ONLY'")
    suspend fun deleteStatusMessages()

    @Query("DELETE FROM chat_messages WHERE userId = :uid")
    suspend fun deleteAllMessages(uid: String)

    /**
     * Sorting DESC with LIMIT 1 picks the newest row, and the Flow emits null when the user has
     * none.
     */
    @Query("SELECT * FROM chat_messages WHERE userId = :uid ORDER BY timestampMillis DESC LIMIT 1")
    fun getLatestMessage(uid: String): Flow<ChatMessage?>

    /**
     * Either sender label counts as an AI reply.
     */
    @Query("SELECT * FROM chat_messages WHERE userId = :uid AND (sender = 'AI' OR sender = 'ASSISTANT') ORDER BY timestampMillis DESC LIMIT 1")
    fun getLatestAiMessage(uid: String): Flow<ChatMessage?>

    @Query("DELETE FROM chat_messages WHERE id IN (:ids)")
    suspend fun deleteMessagesByIds(ids: List<Long>)

    @Query("UPDATE chat_messages SET status = 'COMMITTED' WHERE status = 'LOCAL_ONLY' AND userId = :uid")
    suspend fun markUserMessagesAsRead(uid: String)
}
