/*
 * Tests UserProfileActivity. Each test signs in "Asha" and seeds a users document with birthday,
 * vibe, sleep and wake times, but no displayName. open() waits until the personal-info list gets
 * an adapter, which happens only after loading. info(label) lays out the whole list and reads the
 * value next to a label. The tests check the header, info and stats rows, the photo popup menu,
 * and the confirmed logout and delete actions.
 */
package com.melrorix.airaa

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.firestore.FirebaseFirestore
import com.melrorix.airaa.data.db.ChatDatabase
import com.melrorix.airaa.data.model.ChatMessage
import com.melrorix.airaa.ui.activities.LoginActivity
import com.melrorix.airaa.ui.activities.UserProfileActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserProfileActivityTest {
    private lateinit var user: FirebaseUser

    @Before
    fun setUp() {
        FirebaseAuth.getInstance().signOut()
        user = signIn(name = "Asha")
        // The document has no displayName, yet the Display Name row below must still show "Asha",
        // the signed-in user's name.
        FirebaseFirestore.getInstance().collection("users").document(user.uid).set(mapOf(
            "birthday" to "1/2/2000", "vibe" to "Calm", "sleepTime" to "11:00 PM", "wakeTime" to "07:00 AM"))
    }

    private fun open(): UserProfileActivity {
        val activity = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        // The adapter is set only after the data loads, so the test polls for it instead of making
        // one idle pass.
        waitUntil { activity.findViewById<RecyclerView>(R.id.recyclerView_personal_info).adapter != null }
        return activity
    }

    private fun UserProfileActivity.list() = findViewById<RecyclerView>(R.id.recyclerView_personal_info)

    /**
     * rowWithText lays out a 1080×20000 area so every row is bound. It throws
     * NoSuchElementException if no row has this label.
     */
    private fun UserProfileActivity.info(label: String) =
        list().rowWithText(R.id.info_label, label).findViewById<TextView>(R.id.info_value).text.toString()

    @Test
    fun profileShowsHeaderInfoStatsAndTheme() {
        val db = ChatDatabase.getDatabase(RuntimeEnvironment.getApplication())
        runBlocking {
            // Inserts 50 messages for this uid, "m0" to "m49", with timestamps 0 to 49 ms.
            repeat(50) { db.chatMessageDao().insertMessage(ChatMessage(userId = user.uid, content = "m$it", sender = "user", timestampMillis = it.toLong(), type = "TEXT")) }
        }
        // Calls are not seeded. The call counts are compared with whatever the call log holds.
        val calls = runBlocking { db.callLogDao().getAllCalls().first() }
        val activity = open()

        assertEquals("Asha", activity.findViewById<TextView>(R.id.user_name).text.toString())
        // Formatted as "MMM yyyy" in the default locale from the creation time. The !! fails the
        // test if the user has no metadata.
        val since = SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(Date(user.metadata!!.creationTimestamp))
        assertEquals("Connected with Airraa since $since", activity.findViewById<TextView>(R.id.joining_date).text.toString())
        assertEquals("Asha", activity.info("Display Name"))
        assertEquals("1/2/2000", activity.info("Birthday"))
        assertEquals("Calm", activity.info("Vibe"))
        assertEquals("11:00 PM - 07:00 AM", activity.info("Sleep Schedule"))
        assertEquals("Default", activity.info("Theme"))
        assertEquals("1h 15m", activity.info("Chat Duration"))
        assertEquals("50", activity.info("Messages Exchanged"))
        assertEquals("${calls.count { it.callType == "COMPLETED" }}", activity.info("Calls Made"))
        assertEquals("${calls.count { it.callType == "MISSED" }}", activity.info("Missed Calls"))
    }

    @Test
    fun noMessagesShowZeroMinutesAndAMissingDocumentNotSet() {
        // With the document deleted, the text fields fall back to "Not set". With no messages
        // inserted, the duration reads "0m".
        FirebaseFirestore.getInstance().collection("users").document(user.uid).delete()
        val activity = open()
        assertEquals("0m", activity.info("Chat Duration"))
        assertEquals("Not set", activity.info("Birthday"))
    }

    private fun UserProfileActivity.photoMenu(): List<View> {
        findViewById<View>(R.id.pfp_edit).performClick()
        // The menu appears in a PopupWindow, which Robolectric records on the application, not the
        // activity.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        return popup.contentView.findViewById<RecyclerView>(R.id.menu_recycler_view).laidOutRows()
    }

    @Test
    fun photoMenuAddsAndDeletesThePicture() {
        val activity = open()
        val menu = activity.photoMenu()
        // With no photo set, the menu has a single item, and clicking it starts the picker.
        assertEquals(1, menu.size)
        val picked = File(activity.cacheDir, "me.png")
        picked.outputStream().use { Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        menu[0].performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The upload ends asynchronously, so the test waits until the user's photo URL is set.
        waitUntil { user.photoUrl != null }
        assertEquals("Profile photo updated!", ShadowToast.getTextOfLatestToast())

        val items = activity.photoMenu()
        // Once a photo exists, the menu gains a second item, for deleting it.
        assertEquals("Delete Profile Picture", items[1].findViewById<TextView>(R.id.menu_item_text).text.toString())
        items[1].performClick()
        idle()
        assertNull(user.photoUrl)
        assertEquals("Profile picture removed.", ShadowToast.getTextOfLatestToast())
    }

    private fun UserProfileActivity.confirm(action: String) {
        // Clicks the action row and then the positive button of the AlertDialog shown. The cast
        // fails if the latest dialog is of another type.
        list().rowWithText(R.id.item_title, action).performClick()
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun logoutIsConfirmedThenLogsIn() {
        val activity = open()
        activity.confirm("Logout")
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(LoginActivity::class.java.name, startedActivity(activity))
    }

    @Test
    fun deleteAccountRemovesUserAndDocument() {
        val activity = open()
        activity.confirm("Delete Account")
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Both the document and the auth account must be gone. reload fails once the account is no
        // longer stored.
        assertFalse(userDocument(user.uid).exists())
        assertFalse(user.reload().isSuccessful)
        assertEquals(LoginActivity::class.java.name, startedActivity(activity))
    }
}
