/*
 * Wraps a chat message database and a remote n8n call behind one class. Read methods hand back the
 * DAO's Flows unchanged, and write methods are suspend calls passed straight to the DAO. sendToN8n
 * runs the request on the IO dispatcher and passes the body text to parseN8nResponse, which
 * reduces it to the reply text alone. Errors come back as Result.failure instead of being thrown.
 */
package com.melrorix.airaa.data.repository

import com.google.gson.Gson
import com.melrorix.airaa.data.db.ChatDatabase
import com.melrorix.airaa.data.model.ChatMessage
import com.melrorix.airaa.data.model.N8nRequest
import com.melrorix.airaa.data.model.N8nResponse
import com.melrorix.airaa.data.network.N8nService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class ChatRepository(
    private val db: ChatDatabase,
    private val n8nService: N8nService,
    private val gson: Gson
) {
    fun getAllMessages(userId: String): Flow<List<ChatMessage>> {
        return db.chatMessageDao().getAllMessages(userId)
    }

    fun getLatestMessage(userId: String): Flow<ChatMessage?> {
        return db.chatMessageDao().getLatestMessage(userId)
    }

    fun getLatestAiMessage(userId: String): Flow<ChatMessage?> {
        return db.chatMessageDao().getLatestAiMessage(userId)
    }

    suspend fun insertMessage(message: ChatMessage) {
        db.chatMessageDao().insertMessage(message)
    }

    suspend fun markUserMessagesAsRead(userId: String) {
        db.chatMessageDao().markUserMessagesAsRead(userId)
    }

    suspend fun deleteStatusMessages() {
        db.chatMessageDao().deleteStatusMessages()
    }

    suspend fun deleteMessagesByIds(ids: List<Long>) {
        db.chatMessageDao().deleteMessagesByIds(ids)
    }

    suspend fun deleteAllMessages(userId: String) {
        db.chatMessageDao().deleteAllMessages(userId)
    }

    /**
     * Thrown exceptions and unsuccessful responses both become Result.failure, so callers need no
     * try/catch. For an unsuccessful response, the message includes the error body text.
     */
    suspend fun sendToN8n(request: N8nRequest): Result<N8nResponseParsed> {
        return withContext(Dispatchers.IO) {
            try {
                val response = n8nService.sendMessage(request)
                if (response.isSuccessful) {
                    // The body is read as a raw string, not a typed object, so the fallback in
                    // parseN8nResponse can scan the text when Gson yields no airaa value.
                    val responseBodyString = response.body()?.string()
                    parseN8nResponse(responseBodyString)
                } else {
                    Result.failure(Exception("N8n Error: ${response.errorBody()?.string()}"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    private fun parseN8nResponse(responseBodyString: String?): Result<N8nResponseParsed> {
        if (responseBodyString.isNullOrBlank()) return Result.failure(Exception("Empty response body"))
        return try {
            val data = gson.fromJson(responseBodyString, N8nResponse::class.java)
            val aiMessage = data?.airaa
            
            // A missing or blank airaa value, or a null result from Gson, falls through to the
            // text scan below.
            if (!aiMessage.isNullOrBlank()) {
                Result.success(N8nResponseParsed(aiMessage))
            } else {
                // Fallback: take the raw text between the "airaa" key and the last quote
                val key = "\"airaa\": \""
                // Only the exact spacing quote-airaa-quote-colon-space-quote matches. For
                // {"airaa": "Hi\nthere"} the end is the quote before the closing brace, and the
                // escaped \n becomes a real newline.
                val startIndex = responseBodyString.indexOf(key)
                if (startIndex != -1) {
                    val realStartIndex = startIndex + key.length
                    val endIndex = responseBodyString.lastIndexOf('"')
                    // An empty value leaves endIndex equal to realStartIndex, and that case is
                    // reported as a failure.
                    if (endIndex > realStartIndex) {
                        val extractedMessage = responseBodyString.substring(realStartIndex, endIndex).replace("\\n", "\n")
                        Result.success(N8nResponseParsed(extractedMessage))
                    } else {
                        Result.failure(Exception("Could not extract 'airaa' field"))
                    }
                } else {
                    Result.failure(Exception("Could not find 'airaa' key"))
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    data class N8nResponseParsed(val content: String)
}
