/*
 * Uses CallEndActivity as the screen under test for presence, session and sign-in behaviour. On
 * start it is expected to record online, a session and a screen_view event in analytics/{uid} and
 * to write an FCM token to the user document. On pause it ends the session and stamps userLastSeen
 * without losing other fields. It must send the user to login when signed out or when the account
 * or the user document is gone, and offer an update only for a newer published version. The last
 * test covers MediaHelper's scaling and its null result.
 */
package com.melrorix.airaa

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.melrorix.airaa.ui.activities.CallEndActivity
import com.melrorix.airaa.ui.activities.LoginActivity
import com.melrorix.airaa.utils.MediaHelper
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    private lateinit var user: FirebaseUser
    private val firestore = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        FirebaseAuth.getInstance().signOut()
        user = signIn()
        // Seeds a displayName so the pause check can prove the user document is merged into and
        // not overwritten.
        firestore.collection("users").document(user.uid).set(mapOf("displayName" to "Test User"))
        // Deleting the version document means no update dialog appears unless a test publishes a
        // version itself.
        firestore.collection("app_config").document("version").delete()
    }

    @Test
    fun screenRecordsTokenPresenceSessionAndScreenView() {
        val controller = Robolectric.buildActivity(CallEndActivity::class.java).setup()
        idle()
        val analytics = firestore.collection("analytics").document(user.uid).get().result
        assertEquals(true, analytics.get("online"))
        assertEquals("screen_view", analytics.getString("lastEvent"))
        // The last event carries the activity's simple class name as its only param.
        assertEquals(mapOf("activity" to "CallEndActivity"), analytics.get("lastEventParams"))
        waitUntil { userDocument(user.uid).getString("fcmToken") != null }

        controller.pause()
        idle()
        val ended = firestore.collection("analytics").document(user.uid).get().result
        assertEquals(false, ended.get("online"))
        // lastSessionMillis exists only if endSession ran after startSession, since endSession
        // returns early while no session is open.
        assertNotNull(ended.getLong("lastSessionMillis"))
        assertNotNull(userDocument(user.uid).getString("userLastSeen"))
        assertEquals("Test User", userDocument(user.uid).getString("displayName"))
    }

    @Test
    fun signingOutSendsTheUserToLogin() {
        val activity = Robolectric.buildActivity(CallEndActivity::class.java).setup().get()
        idle()
        FirebaseAuth.getInstance().signOut()
        assertEquals(LoginActivity::class.java.name, startedActivity(activity))
    }

    @Test
    fun anAccountDeletedElsewhereSignsOut() {
        // currentUser is still set at this point; the assertions after start show that the screen
        // detects the missing account and clears the sign-in itself.
        FirebaseAuth.getInstance().accounts.remove(user.uid) // as the server would after a deletion
        val activity = Robolectric.buildActivity(CallEndActivity::class.java).setup().get()
        idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(LoginActivity::class.java.name, startedActivity(activity))
    }

    @Test
    fun aUserDocumentDeletedBeforeTheScreenResumesSignsOut() {
        // Built only to started, so the token write happens before the document is deleted and the
        // check made on resume is what must notice the missing document.
        val controller = Robolectric.buildActivity(CallEndActivity::class.java).create().start()
        waitUntil { userDocument(user.uid).getString("fcmToken") != null }
        firestore.collection("users").document(user.uid).delete()
        controller.resume()
        idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(LoginActivity::class.java.name, startedActivity(controller.get()))
    }

    @Test
    fun aNewerPublishedVersionIsOfferedAndTheSameOneIsNot() {
        // With the installed code taken to be 1, publishing 1 shows no dialog and publishing 2
        // shows one.
        firestore.collection("app_config").document("version").set(mapOf("latestVersionCode" to 1L))
        Robolectric.buildActivity(CallEndActivity::class.java).setup()
        idle()
        assertNull(ShadowDialog.getLatestDialog())

        firestore.collection("app_config").document("version").set(mapOf("latestVersionCode" to 2L))
        Robolectric.buildActivity(CallEndActivity::class.java).setup()
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Update available", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
    }

    @Test
    fun mediaHelperBoundsTheImageAndRefusesWhatItCannotRead() {
        val context = RuntimeEnvironment.getApplication()
        // A 3000×1500 source: the sample loop moves to 2 (3000/2 = 1500 ≥ 1080) and stops (3000/4
        // = 750), decoding at 1500×750; scale 1080/1500 = 0.72 then gives 1080×540.
        val picked = File(context.cacheDir, "big.png")
        picked.outputStream().use {
            android.graphics.Bitmap.createBitmap(3000, 1500, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }
        val file = MediaHelper.compressAndSaveImage(context, Uri.fromFile(picked))!!
        val bounds = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
        android.graphics.BitmapFactory.decodeFile(file.path, bounds)
        assertEquals(1080, bounds.outWidth)
        assertEquals(540, bounds.outHeight)
        assertTrue(file.path.startsWith(context.filesDir.path))

        // For a file that does not exist, either the open throws and is caught, or the bounds stay
        // 0; both paths return null.
        assertNull(MediaHelper.compressAndSaveImage(context, Uri.fromFile(File(context.cacheDir, "none.png"))))
    }
}
