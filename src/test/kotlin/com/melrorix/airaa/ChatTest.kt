/*
 * Runs ChatActivity end to end under Robolectric, with a MockWebServer playing the n8n webhook;
 * each test signs in fresh and points the client at the server through airaa.n8n.url. Tests drive
 * the screen through its views and read results from four places: the view model's message list,
 * the header status text, the requests the server received and the user document. They cover the
 * text, image and voice round trips, and the typing bubble on success, on failure and with
 * overlapping sends. They also cover search navigation, selection and deletion, date dividers with
 * 12/24-hour times, and the Online/Offline header.
 */
package com.melrorix.airaa

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.JsonParser
import com.melrorix.airaa.data.db.ChatDatabase
import com.melrorix.airaa.data.model.ChatMessage
import com.melrorix.airaa.ui.activities.AccountActivity
import com.melrorix.airaa.ui.activities.ChatActivity
import com.melrorix.airaa.ui.adapters.MessageAdapter
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own server, started in
     * setUp and shut down in tearDown, and queued replies cannot carry over.
     */
    private val n8n = MockWebServer()
    private lateinit var uid: String
    private lateinit var activity: ChatActivity

    @Before
    fun setUp() {
        n8n.start()
        System.setProperty("airaa.n8n.url", n8n.url("/").toString())
        FirebaseAuth.getInstance().signOut()
        uid = signIn().uid
    }

    @After
    fun tearDown() = n8n.shutdown()

    private fun openChat() {
        activity = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
    }

    /**
     * The view model's current list, including divider and typing items; tests poll it with
     * waitUntil because it changes asynchronously.
     */
    private fun messages(): List<ChatMessage> = activity.viewModel.messages.value

    private fun status() = activity.findViewById<TextView>(R.id.status).text.toString()

    // The agent takes a second to answer, as a real one does, so the pending status can be seen.
    private fun reply(airaa: String) = n8n.enqueue(MockResponse().setHeadersDelay(1, TimeUnit.SECONDS).setBody(JsonParser.parseString("{}").asJsonObject
        .apply { addProperty("airaa", airaa) }.toString()))

    /**
     * Waits up to 10 s for the next request the server received and parses its body as JSON; the
     * !! fails the test if none arrives.
     */
    private fun request() = JsonParser.parseString(n8n.takeRequest(10, TimeUnit.SECONDS)!!.body.readUtf8()).asJsonObject

    private fun insert(vararg messages: ChatMessage) = runBlocking {
        messages.forEach { ChatDatabase.getDatabase(RuntimeEnvironment.getApplication()).chatMessageDao().insertMessage(it) }
    }

    /**
     * ageMillis back-dates a message from now; rows are stored COMMITTED, the status that
     * markUserMessagesAsRead gives read rows.
     */
    private fun message(content: String, sender: String = "user", ageMillis: Long = 0, type: String = "TEXT") =
        ChatMessage(userId = uid, content = content, sender = sender, type = type,
            timestampMillis = System.currentTimeMillis() - ageMillis, status = "COMMITTED")

    /**
     * Rows must be laid out before findViewHolderForAdapterPosition can find them; the !! fails
     * the test when the position has no holder.
     */
    private fun row(position: Int): RecyclerView.ViewHolder {
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        list.laidOutRows()
        return list.findViewHolderForAdapterPosition(position)!!
    }

    private fun send(text: String) {
        val input = activity.findViewById<EditText>(R.id.editText)
        input.setText(text)
        // Sends through the keyboard's send action rather than a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
    }

    @Test
    fun textMessageGetsTheSplitReplyAndIsRead() {
        openChat()
        // Queued before sending so the reply is ready when the request arrives.
        reply("Hello!\n\nHow are you?")
        send("Hi there")

        waitUntil { messages().any { it.sender == "user" && it.content == "Hi there" } }
        // The one-second header delay leaves time to see Typing... and the TYPING bubble before
        // the reply lands.
        waitUntil { status() == "Typing..." }
        assertTrue(messages().any { it.type == "TYPING" })

        waitUntil { messages().any { it.content == "How are you?" } }
        // The reply is split at the blank line into two AI messages, kept in order.
        assertEquals(listOf("Hello!", "How are you?"), messages().filter { it.sender == "AI" }.map { it.content })
        assertFalse(messages().any { it.type == "TYPING" })
        // Once the reply is in, the user's message is COMMITTED and the header returns to Online.
        assertEquals("COMMITTED", messages().single { it.sender == "user" }.status)
        assertEquals("Online", status())

        val sent = request()
        assertEquals("text", sent["type"].asString)
        assertEquals("Hi there", sent["user"].asString)
        assertEquals(uid, sent["user_id"].asString)
        val document = userDocument(uid)
        assertEquals("Hi there", document.getString("userLastMessage"))
        // The user document stores the raw reply, blank line included, not the split parts.
        assertEquals("Hello!\n\nHow are you?", document.getString("airaaLastMessage"))
    }

    @Test
    fun failedReplyStillClearsTheTypingBubble() {
        openChat()
        n8n.enqueue(MockResponse().setResponseCode(500).setBody("down"))
        send("Anyone?")

        waitUntil { messages().any { it.type == "TYPING" } }
        // Waits for the request to be served and the bubble to be gone; a 500 leaves no AI message
        // and shows a toast instead.
        waitUntil { n8n.requestCount == 1 && messages().none { it.type == "TYPING" } }
        assertTrue(messages().none { it.sender == "AI" })
        idle()
        assertEquals("Airaa couldn't reply. Please try again.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aTextSentWhileAiraaIsTypingKeepsItsPlaceAndLeavesNoTypingBubble() {
        openChat()
        reply("First answer")
        reply("Second answer")
        send("first")
        waitUntil { status() == "Typing..." }
        // Sent while the first reply is still pending.
        send("second")
        // The clock stands still, so the first reply comes in before the second send moves on.
        waitUntil(clockStepMillis = 0) { messages().any { it.content == "First answer" } }
        waitUntil { messages().any { it.content == "Second answer" } }

        // Each answer lands right after its own question, in the order the messages were sent.
        assertEquals(listOf("first", "First answer", "second", "Second answer"), messages().filter { it.type == "TEXT" }.map { it.content })
        assertTrue(messages().none { it.type == "TYPING" })
    }

    @Test
    fun imageWithCaptionIsSentAsBase64() {
        openChat()
        val picked = File(activity.cacheDir, "picked.png")
        picked.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        reply("Nice photo!")
        activity.findViewById<EditText>(R.id.editText).setText("My cat")
        activity.findViewById<View>(R.id.image_menu).performClick()
        // Tapping image_menu starts a picker for a result; the test answers it with the PNG's file
        // URI.
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        waitUntil { messages().any { it.content == "Nice photo!" } }
        val image = messages().single { it.type == "IMAGE" }
        // The text typed before picking becomes the image message's content, its caption.
        assertEquals("My cat", image.content)
        val sent = request()
        assertEquals("image", sent["type"].asString)
        assertEquals("My cat", sent["user"].asString)
        // The media field is the Base64 of the saved, recompressed file at imagePath, not of the
        // picked PNG.
        assertArrayEquals(File(image.imagePath!!).readBytes(), Base64.decode(sent["media"].asString, Base64.DEFAULT))
        val bubble = row(messages().indexOf(image))
        assertEquals("My cat", bubble.itemView.findViewById<TextView>(R.id.image_caption_text).text.toString())
    }

    @Test
    fun voiceMessageGetsAnAudioReplyThatPlaysPausesAndSeeks() {
        // Granting before opening means the mic press raises no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openChat()
        val replyAudio = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8)
        // The AI reply is Base64 audio, which the screen decodes into a file stored at audioPath.
        reply(Base64.encodeToString(replyAudio, Base64.NO_WRAP))
        val mic = activity.findViewById<View>(R.id.mic)
        mic.performClick()
        val recorded = byteArrayOf(9, 8, 7, 6)
        activity.recordingFile!!.writeBytes(recorded) // what the microphone would have written
        // The second press stops recording and sends the file's bytes.
        mic.performClick()

        waitUntil { status() == "Recording..." }
        waitUntil { messages().any { it.sender == "AI" && it.type == "AUDIO" } }
        val sent = request()
        assertEquals("audio", sent["type"].asString)
        assertArrayEquals(recorded, Base64.decode(sent["media"].asString, Base64.DEFAULT))
        val answer = messages().single { it.sender == "AI" }
        assertArrayEquals(replyAudio, File(answer.audioPath!!).readBytes())
        assertTrue(messages().any { it.sender == "user" && it.type == "AUDIO" })

        // Registers a 10,000 ms duration for the reply file so the shadow player can prepare and
        // seek it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(answer.audioPath), ShadowMediaPlayer.MediaInfo(10_000, 0))
        val holder = row(messages().indexOf(answer))
        val play = holder.itemView.findViewById<ImageView>(R.id.audio_play_button)
        play.performClick()
        assertEquals(R.drawable.ic_pause_24px, shadowOf(play.drawable).createdFromResId)
        play.performClick()
        assertEquals(R.drawable.ic_play_arrow_24px, shadowOf(play.drawable).createdFromResId)
        val waveform = holder.itemView.findViewById<View>(R.id.audio_waveform)
        // A 100 px wide waveform touched at x = 50 is its midpoint, so playback seeks to 50% of
        // 10,000 = 5,000 ms.
        waveform.layout(0, 0, 100, 20)
        waveform.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 10f, 0))
        idle()
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as MessageAdapter
        assertEquals(5_000, adapter.mediaPlayer!!.currentPosition)
    }

    @Test
    fun searchFindsWholeWordsFromTheNewestAndMovesBetweenThem() {
        // Three messages from today plus one Today divider make the four items awaited below.
        insert(message("hello world", ageMillis = 3000), message("say hellos", ageMillis = 2000), message("Hello again", ageMillis = 1000))
        openChat()
        waitUntil { messages().size == 4 }
        activity.findViewById<View>(R.id.search_button).performClick()
        val query = activity.findViewById<EditText>(R.id.search_text)
        // The upper-case query still matches Hello, so case is ignored; say hellos at position 2
        // is not a whole-word match, which leaves positions 1 and 3.
        query.setText("HELLO")
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()

        // Search starts at the newest match, position 3, and the highlight starts at index 0 of
        // Hello again.
        assertEquals(3, activity.viewModel.activeSearchMatch.value!!.position)
        val text = row(3).itemView.findViewById<TextView>(R.id.message_text).text as Spanned
        assertEquals(0, text.getSpanStart(text.getSpans(0, text.length, BackgroundColorSpan::class.java).single()))
        // Down moves toward newer messages; at the newest match it only shows a toast.
        activity.findViewById<View>(R.id.search_down).performClick()
        idle()
        assertEquals("No newer matches", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.search_up).performClick()
        idle()
        // Up moves to position 1, the older whole-word match, skipping position 2.
        assertEquals(1, activity.viewModel.activeSearchMatch.value!!.position)
        assertTrue(activity.viewModel.searchNavState.value.canGoDown)
        activity.findViewById<View>(R.id.search_up).performClick()
        idle()
        assertEquals("No older matches", ShadowToast.getTextOfLatestToast())

        query.setText("goodbye")
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        assertEquals("No matches found", ShadowToast.getTextOfLatestToast())
        query.setText("world")
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Closing right after a new search clears the active match and hides the search bar.
        activity.findViewById<View>(R.id.search_close).performClick()
        idle()
        assertNull(activity.viewModel.activeSearchMatch.value)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.search_layout).visibility)
    }

    @Test
    fun selectedMessagesAreDeletedAndTheChatCleared() {
        // Four messages plus the Today divider make five items, with the audio row at position 4.
        insert(message("one", ageMillis = 3000), message("two", ageMillis = 2000), message("three", ageMillis = 1000),
            message("", ageMillis = 500, type = "AUDIO"))
        openChat()
        waitUntil { messages().size == 5 }
        val delete = activity.findViewById<View>(R.id.delete_messages)
        // A long press enters selection mode with row 1 selected and shows the delete button.
        row(1).itemView.performLongClick()
        assertEquals(View.VISIBLE, delete.visibility)
        // In selection mode a plain tap toggles: row 2 on, row 3 on and then off again.
        row(2).itemView.performClick()
        row(3).itemView.performClick()
        row(3).itemView.performClick()
        // A down/up on the audio row's waveform also selects that row.
        val waveform = row(4).itemView.findViewById<View>(R.id.audio_waveform)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            waveform.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, 5f, 0))
        }
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as MessageAdapter
        assertTrue(messages()[4].id in adapter.getSelectedIds())
        delete.performClick()
        // Rows 1, 2 and 4 are deleted, leaving the divider and three.
        waitUntil { messages().size == 2 }
        assertEquals("three", messages()[1].content)
        assertEquals(View.GONE, delete.visibility)

        // The overflow menu's confirmation dialog clears the whole chat.
        activity.findViewById<View>(R.id.vert_menu).performClick()
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { messages().isEmpty() }
    }

    @Test
    fun datesAreDividedAndTimesFollowTheClockSetting() {
        // Three days back, so the old message gets a dated divider rather than Today.
        val threeDaysAgo = 3 * 24 * 3600 * 1000L
        insert(message("old", ageMillis = threeDaysAgo), message("new"))
        // Forces 24-hour mode so bubble times use HH:mm.
        Settings.System.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.System.TIME_12_24, "24")
        openChat()
        // Two messages, each under its own divider, make four items.
        waitUntil { messages().size == 4 }
        val old = messages()[1]
        assertEquals(SimpleDateFormat("dd MMM", Locale.getDefault()).format(Date(old.timestampMillis)), messages()[0].content)
        assertEquals("Today", messages()[2].content)
        assertEquals(SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(old.timestampMillis)),
            row(1).itemView.findViewById<TextView>(R.id.timeStamp).text.toString())
    }

    @Test
    fun headerShowsOnlineForFiveMinutesAfterTheLastReply() {
        // Six minutes old is past the five-minute window, so the header should read Offline.
        insert(message("earlier", sender = "AI", ageMillis = 6 * 60 * 1000))
        openChat()
        waitUntil { messages().size == 2 }
        waitUntil { status() == "Offline" }
        assertEquals("Airaa", activity.findViewById<TextView>(R.id.name_airaa).text.toString())
        // A fresh AI message turns the header back to Online without reopening the screen.
        insert(message("just now", sender = "AI"))
        waitUntil { status() == "Online" }

        activity.findViewById<View>(R.id.account).performClick()
        assertEquals(AccountActivity::class.java.name, startedActivity(activity))
    }
}
