/*
 * Drives SetUpActivity under Robolectric and checks what it saves. Each test signs in a new user
 * named "Asha". It then opens the activity with the main looper run, sets fields and vibe chips by
 * view id, and presses Continue. Last, it idles the looper and checks three things: the
 * FirebaseUser, the users/<uid> Firestore document, and the next activity started.
 */
package com.melrorix.airaa

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.melrorix.airaa.ui.activities.PermissionActivity
import com.melrorix.airaa.ui.activities.SetUpActivity
import java.io.File
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SetUpActivityTest {
    /**
     * Reassigned in setUp for each test; tests read its uid and profile fields after the activity
     * has written them.
     */
    private lateinit var user: FirebaseUser

    @Before
    fun setUp() {
        // Signing out first means the user made just below is the only one signed in.
        FirebaseAuth.getInstance().signOut()
        // pickedAccount gives each call a random email, so each test gets its own uid and its own
        // users document.
        user = signIn(name = "Asha")
    }

    /**
     * setup() runs the activity through resume, and idle() then runs the work it posted to the
     * main looper, so preloaded values are in the views before any assertion.
     */
    private fun open(): SetUpActivity = Robolectric.buildActivity(SetUpActivity::class.java).setup().get().also { idle() }

    private fun SetUpActivity.field(id: Int) = findViewById<EditText>(id)

    /**
     * Each child of vibes_selection is cast to Chip, so any other kind of child would throw
     * ClassCastException here.
     */
    private fun SetUpActivity.chips() = findViewById<ChipGroup>(R.id.vibes_selection).let { group ->
        (0 until group.childCount).map { group.getChildAt(it) as Chip }
    }

    @Test
    fun profileIsSavedThenPermissionsOpen() {
        val activity = open()
        // The name field starts with the signed-in user's display name, "Asha", before the test
        // edits it.
        assertEquals("Asha", activity.field(R.id.user_name).text.toString())
        activity.field(R.id.user_name).setText("Asha K")
        activity.field(R.id.birthday_value).setText("4/5/1999")
        // first throws NoSuchElementException if no chip reads "Calm".
        activity.chips().first { it.text == "Calm" }.isChecked = true
        activity.findViewById<View>(R.id.btnContinue).performClick()
        // The save's results may be posted to the main looper, so the looper is run before
        // anything is read back.
        idle()

        // The edited name goes to the FirebaseUser as well as to the document.
        assertEquals("Asha K", user.displayName)
        val document = userDocument(user.uid)
        assertEquals("Asha K", document.getString("displayName"))
        assertEquals("4/5/1999", document.getString("birthday"))
        assertEquals("Calm", document.getString("vibe"))
        assertEquals(user.email, document.getString("email"))
        // startedActivity takes the next recorded start, which after a save should be
        // PermissionActivity.
        assertEquals(PermissionActivity::class.java.name, startedActivity(activity))
    }

    @Test
    fun nameAndBirthdayAreRequired() {
        val activity = open()
        activity.field(R.id.user_name).setText("Asha")
        activity.findViewById<View>(R.id.btnContinue).performClick()
        idle()
        // Only the name is filled in, so the empty birthday makes Continue show this toast and do
        // nothing else.
        assertEquals("Please fill in Name and Birthday", ShadowToast.getTextOfLatestToast())
        assertNull(startedActivity(activity))
        // No birthday field may be written when the check fails.
        assertNull(userDocument(user.uid).getString("birthday"))
    }

    @Test
    fun savedProfileIsPreloadedAndVibesRoundTrip() {
        // The document is written before the activity opens, so the start-up load finds it.
        FirebaseFirestore.getInstance().collection("users").document(user.uid).set(mapOf(
            "displayName" to "Asha Saved", "birthday" to "1/2/2000", "sleepTime" to "11:00 PM",
            "wakeTime" to "07:00 AM", "vibe" to "Calm, Focused"))
        val activity = open()
        assertEquals("Asha Saved", activity.field(R.id.user_name).text.toString())
        assertEquals("1/2/2000", activity.field(R.id.birthday_value).text.toString())
        assertEquals("11:00 PM", activity.field(R.id.time_sleep).text.toString())
        assertEquals("07:00 AM", activity.field(R.id.time_awake).text.toString())
        // The stored vibe "Calm, Focused" must come back as exactly these two checked chips, in
        // chip order.
        assertEquals(listOf("Calm", "Focused"), activity.chips().filter { it.isChecked }.map { it.text.toString() })

        activity.findViewById<View>(R.id.btnContinue).performClick()
        idle()
        // Saving again without changes must join the checked chips back into the same string.
        assertEquals("Calm, Focused", userDocument(user.uid).getString("vibe"))
    }

    @Test
    fun birthdayPickerEndsEighteenYearsBack() {
        val activity = open()
        activity.field(R.id.birthday_value).performClick()
        val dialog = latestDialog() as DatePickerDialog
        val limit = Calendar.getInstance().apply { add(Calendar.YEAR, -18) }
        val max = Calendar.getInstance().apply { timeInMillis = dialog.datePicker.maxDate }
        // Year and day of year are compared, not milliseconds, because the two Calendars are read
        // at different instants.
        assertEquals(limit.get(Calendar.YEAR), max.get(Calendar.YEAR))
        assertEquals(limit.get(Calendar.DAY_OF_YEAR), max.get(Calendar.DAY_OF_YEAR))

        // DatePicker months count from 0, so month 0 is January and the field should read
        // "31/1/2001": day/month/year with no padding.
        dialog.updateDate(2001, 0, 31)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("31/1/2001", activity.field(R.id.birthday_value).text.toString())
    }

    @Test
    fun timePickersWriteTwelveHourText() {
        val activity = open()
        // 22:05 should read "10:05 PM", hour 0 "12:30 AM" and hour 12 "12:00 PM", with minutes
        // kept to two digits. time_awake is set twice, so the second pick must replace its text.
        for ((id, hour, minute, text) in listOf(
            Quad(R.id.time_sleep, 22, 5, "10:05 PM"), Quad(R.id.time_awake, 0, 30, "12:30 AM"),
            Quad(R.id.time_awake, 12, 0, "12:00 PM"))) {
            activity.field(id).performClick()
            val dialog = latestDialog() as TimePickerDialog
            dialog.updateTime(hour, minute)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // No idle() before this check, so the dialog's callback must set the text right away.
            assertEquals(text, activity.field(id).text.toString())
        }
    }

    /**
     * The for loop splits each Quad into its four values in the order they are declared.
     */
    private data class Quad(val id: Int, val hour: Int, val minute: Int, val text: String)

    @Test
    fun pickedPhotoIsCompressedShownAndSaved() {
        val activity = open()
        val picked = File(activity.cacheDir, "face.png")
        /**
         * A 2400×1200 PNG in the cache dir stands as the picked image.
         */
        picked.outputStream().use { Bitmap.createBitmap(2400, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.findViewById<View>(R.id.upload_pfp).performClick()
        /**
         * The picker request is taken off the record so the test can answer it with the file's
         * Uri.
         */
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        /**
         * The picked image is processed in the background. waitUntil advances the main looper 100
         * ms at a time, for up to 15 s, until a Uri is set.
         */
        waitUntil { activity.selectedImageUri != null }

        val saved = File(activity.selectedImageUri!!.path!!)
        /**
         * The stored copy must sit in a directory just under filesDir, not at the picked cache
         * path.
         */
        assertTrue(saved.exists() && saved.parentFile!!.parentFile == activity.filesDir)
        /**
         * The birthday is required, and without it Continue would not save.
         */
        activity.field(R.id.birthday_value).setText("4/5/1999")
        activity.findViewById<View>(R.id.btnContinue).performClick()
        idle()
        /**
         * The user's photo URL becomes the file Uri of the stored copy.
         */
        assertEquals(Uri.fromFile(saved), user.photoUrl)
    }
}
