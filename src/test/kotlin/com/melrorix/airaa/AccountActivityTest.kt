/*
 * Drives the account screen under Robolectric with a signed-in user. It checks that the Profile
 * row opens the profile screen, that choosing the second of the nine entries in the theme dialog
 * stores Orange under selectedTheme in ThemePrefs, and that screens built later, or already open,
 * take on the stored theme. Theme use is judged by the resolved colorPrimary of each activity.
 */
package com.melrorix.airaa

import android.content.Context
import android.util.TypedValue
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.melrorix.airaa.ui.activities.AccountActivity
import com.melrorix.airaa.ui.activities.CallEndActivity
import com.melrorix.airaa.ui.activities.UserProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AccountActivityTest {

    @Before
    fun setUp() {
        FirebaseAuth.getInstance().signOut()
        signIn()
    }

    /**
     * Resolves the theme's colorPrimary attribute to a color int, which is how these tests see
     * which theme an activity actually wears.
     */
    private fun primaryColor(context: Context) = TypedValue().also {
        context.theme.resolveAttribute(com.google.android.material.R.attr.colorPrimary, it, true)
    }.data

    @Test
    fun profileOpensAndAPickedThemeIsWornByEveryScreen() {
        val activity = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.account_recycler_view)
        list.rowWithText(R.id.item_title, "Profile").performClick()
        assertEquals(UserProfileActivity::class.java.name, startedActivity(activity))

        list.rowWithText(R.id.item_title, "Theme").performClick()
        val dialog = latestDialog() as AlertDialog
        assertEquals(9, dialog.listView.adapter.count)
        // Position 1 is the second option; the assertion below ties it to Orange.
        dialog.listView.performItemClick(null, 1, 1)
        idle()
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ThemePrefs", Context.MODE_PRIVATE)
        assertEquals("Orange", prefs.getString("selectedTheme", null))

        // A screen built after the choice must read the stored theme when it is created.
        val next = Robolectric.buildActivity(CallEndActivity::class.java).setup().get()
        assertEquals(ContextCompat.getColor(next, R.color.orange_primary), primaryColor(next))
    }

    @Test
    fun anOpenScreenRecreatesWhenTheThemeChanges() {
        val controller = Robolectric.buildActivity(CallEndActivity::class.java).setup()
        // With no theme stored, the screen wears default_1.
        assertEquals(ContextCompat.getColor(controller.get(), R.color.default_1), primaryColor(controller.get()))
        // The preference is written while the screen is paused, so the change can only be noticed
        // on resume; the test expects Green after that.
        controller.pause()
        RuntimeEnvironment.getApplication().getSharedPreferences("ThemePrefs", Context.MODE_PRIVATE)
            .edit().putString("selectedTheme", "Green").commit()
        controller.resume()
        idle()
        assertEquals(ContextCompat.getColor(controller.get(), R.color.green), primaryColor(controller.get()))
    }
}
