/*
 * Exercises the Room DAOs against an in-memory database built fresh for each test and closed after
 * it. The last test runs ChatRepository.sendToN8n against a MockWebServer whose URL reaches
 * RetrofitClient through the airaa.n8n.url system property. Together the tests fix the queries'
 * user scoping, sender matching, ordering and status changes, and the way replies are parsed or
 * turned into failures.
 */
package com.melrorix.airaa

import androidx.room.Room
import com.google.gson.Gson
import com.melrorix.airaa.data.db.ChatDatabase
import com.melrorix.airaa.data.model.CallLog
import com.melrorix.airaa.data.model.ChatMessage
import com.melrorix.airaa.data.model.N8nRequest
import com.melrorix.airaa.data.network.RetrofitClient
import com.melrorix.airaa.data.repository.ChatRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatDataTest {
    private lateinit var db: ChatDatabase
    private val dao get() = db.chatMessageDao()

    @Before
    fun setUp() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ChatDatabase::class.java).build()
    }

    @After
    fun tearDown() = db.close()

    /**
     * Content is sender@time, so each row's origin can be read in the assertions.
     */
    private fun row(user: String, sender: String, time: Long, status: String = "SENT") =
        ChatMessage(userId = user, content = "$sender@$time", sender = sender, timestampMillis = time, type = "TEXT", status = status)

    @Test
    fun messageQueriesFilterByUserSenderAndStatus() = runBlocking {
        listOf(row("a", "user", 3, "LOCAL_ONLY"), row("a", "AI", 2), row("a", "ai", 5, "LOCAL_ONLY"),
            row("a", "ASSISTANT", 1), row("b", "AI", 9, "LOCAL_ONLY")).forEach { dao.insertMessage(it) }

        // Rows come back oldest first and only for user a, whatever order they were inserted in.
        assertEquals(listOf(1L, 2L, 3L, 5L), dao.getAllMessages("a").first().map { it.timestampMillis })
        // The latest message is the one with the highest timestamp, 5.
        assertEquals("ai@5", dao.getLatestMessage("a").first()!!.content)
        // ai@5 is newer but not returned, so only the exact sender AI counts as an AI message
        // here.
        assertEquals("AI@2", dao.getLatestAiMessage("a").first()!!.content)
        // An unknown user yields null rather than an error.
        assertNull(dao.getLatestMessage("c").first())
        assertNull(dao.getLatestAiMessage("c").first())

        // Both of user a's LOCAL_ONLY rows, including ai@5, become COMMITTED; user b's row is left
        // as it was.
        dao.markUserMessagesAsRead("a")
        assertTrue(dao.getAllMessages("a").first().none { it.status == "LOCAL_ONLY" })
        assertEquals("COMMITTED", dao.getLatestMessage("a").first()!!.status)
        assertEquals("LOCAL_ONLY", dao.getLatestMessage("b").first()!!.status)

        // This clears user b's only row, which is still LOCAL_ONLY, and leaves all four of a's
        // rows.
        dao.deleteStatusMessages()
        assertNull(dao.getLatestMessage("b").first())
        assertEquals(4, dao.getAllMessages("a").first().size)
    }

    @Test
    fun messagesAreDeletedByIdsAndByUser() = runBlocking {
        listOf(row("a", "user", 1), row("a", "user", 2), row("a", "user", 3), row("b", "user", 4)).forEach { dao.insertMessage(it) }
        val ids = dao.getAllMessages("a").first().map { it.id }
        // ids[0] and ids[2] are the oldest and newest of a's three rows, so only the middle one
        // remains.
        dao.deleteMessagesByIds(listOf(ids[0], ids[2]))
        assertEquals(listOf(ids[1]), dao.getAllMessages("a").first().map { it.id })
        // Deleting all messages is scoped to one user, so b's row survives.
        dao.deleteAllMessages("a")
        assertTrue(dao.getAllMessages("a").first().isEmpty())
        assertEquals(1, dao.getAllMessages("b").first().size)
    }

    @Test
    fun callLogsFilterMissedAndDeleteByIds() = runBlocking {
        val calls = db.callLogDao()
        calls.insertCall(CallLog(durationSeconds = 60, timestamp = 1, callType = "COMPLETED"))
        calls.insertCall(CallLog(durationSeconds = 0, timestamp = 2, callType = "MISSED"))
        calls.insertCall(CallLog(durationSeconds = 1, timestamp = 3, callType = "MISSED"))
        // Missed calls come newest first, 3 before 2, and the COMPLETED call is left out.
        assertEquals(listOf(3L, 2L), calls.getMissedCalls().first().map { it.timestamp })
        val all = calls.getAllCalls().first()
        calls.deleteCallsByIds(all.filter { it.callType == "MISSED" }.map { it.id })
        assertEquals(listOf("COMPLETED"), calls.getAllCalls().first().map { it.callType })
    }

    @Test
    fun n8nRepliesAreParsedOrFail() = runBlocking {
        val server = MockWebServer()
        server.start()
        // Set before RetrofitClient.create so the client targets the mock server.
        System.setProperty("airaa.n8n.url", server.url("/").toString())
        val repository = ChatRepository(db, RetrofitClient.create(), Gson())
        val request = N8nRequest("a", "text", "hi", "", "")
        try {
            server.enqueue(MockResponse().setBody("""{"airaa": "Hi\nthere"}"""))
            // Newlines in the reply survive parsing, and the request goes to /webhook/airaa under
            // the base URL.
            assertEquals("Hi\nthere", repository.sendToN8n(request).getOrThrow().content)
            assertEquals("/webhook/airaa", server.takeRequest().path)

            // A reply nested under output is accepted as well.
            server.enqueue(MockResponse().setBody("""{"output": {"airaa": "Nested\nreply"}}"""))
            assertEquals("Nested\nreply", repository.sendToN8n(request).getOrThrow().content)

            // A blank body fails with Empty response body instead of yielding an empty message.
            server.enqueue(MockResponse().setBody("  "))
            assertEquals("Empty response body", repository.sendToN8n(request).exceptionOrNull()!!.message)

            // A non-2xx status becomes a failure whose message carries the response body.
            server.enqueue(MockResponse().setResponseCode(502).setBody("gateway down"))
            assertEquals("N8n Error: gateway down", repository.sendToN8n(request).exceptionOrNull()!!.message)
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test.
            server.shutdown()
        }
    }
}
