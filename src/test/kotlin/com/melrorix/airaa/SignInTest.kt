/*
 * Covers how LoginActivity routes the user and how PermissionActivity asks for the microphone.
 * Every test starts signed out. clickSignIn builds LoginActivity and presses the Google button.
 * The test then answers the recorded for-result request with pickedAccount extras or a cancel, and
 * idles the main looper so that sign-in and the Firestore write finish before the assertions.
 */
package com.melrorix.airaa

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.melrorix.airaa.ui.activities.ChatActivity
import com.melrorix.airaa.ui.activities.LoginActivity
import com.melrorix.airaa.ui.activities.PermissionActivity
import com.melrorix.airaa.ui.activities.SetUpActivity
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
class SignInTest {

    @Before
    fun signOut() = FirebaseAuth.getInstance().signOut()

    private fun clickSignIn(): LoginActivity {
        // setup() takes the activity through create, start and resume, so the button is laid out
        // and clickable.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.googleSignInButton).performClick()
        return activity
    }

    @Test
    fun theLauncherIsTheLoginScreen() {
        val context = RuntimeEnvironment.getApplication()
        // The launcher is resolved from the manifest, and !! fails the test if the package
        // declares none.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.googleSignInButton).visibility)
    }

    @Test
    fun googleSignInWritesTheUserDocumentThenOpensSetUp() {
        val activity = clickSignIn()
        val request = shadowOf(activity).nextStartedActivityForResult
        // receiveResult needs the same intent the activity started, so the request is taken off
        // the record first.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, pickedAccount("asha@example.com", "Asha"))
        idle()

        val user = FirebaseAuth.getInstance().currentUser!!
        assertEquals("asha@example.com", user.email)
        val document = userDocument(user.uid)
        assertEquals("asha@example.com", document.getString("email"))
        assertEquals("Asha", document.getString("displayName"))
        // A new user gets a users document with email and display name, and then goes on to
        // SetUpActivity.
        assertEquals(SetUpActivity::class.java.name, startedActivity(activity))
    }

    @Test
    fun cancelledSignInStaysAndSaysSo() {
        val activity = clickSignIn()
        val request = shadowOf(activity).nextStartedActivityForResult
        // A null result has no "email" extra, which the sign-in client treats as cancelled, status
        // 12501.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        idle()

        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals("Sign-in cancelled", ShadowToast.getTextOfLatestToast())
        assertNull(startedActivity(activity))
        // The cancelled screen stays open and does not finish.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun signedInUserGoesStraightToChat() {
        // The user signs in before the activity is built, so LoginActivity finds a current user at
        // start-up.
        signIn()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(ChatActivity::class.java.name, startedActivity(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun permissionScreenAsksForTheMicrophoneThenOpensChat() {
        signIn()
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.RECORD_AUDIO))

        // Robolectric does not call the callback itself, so the test grants the permission and
        // then calls onRequestPermissionsResult with the recorded request code.
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(ChatActivity::class.java.name, startedActivity(activity))
    }
}
