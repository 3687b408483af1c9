/*
 * Launches the call-end screen with or without duration extras and checks both what it shows and
 * what it writes to the call table. A 65-second call is shown and logged COMPLETED with its
 * seconds. A one-second call is logged MISSED. A call with no extras is logged MISSED with 0
 * seconds and its duration view is hidden. The account and chat buttons are checked to start their
 * screens.
 */
package com.melrorix.airaa

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.melrorix.airaa.data.db.ChatDatabase
import com.melrorix.airaa.data.model.CallLog
import com.melrorix.airaa.ui.activities.AccountActivity
import com.melrorix.airaa.ui.activities.CallEndActivity
import com.melrorix.airaa.ui.activities.ChatActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CallEndActivityTest {

    @Before
    fun setUp() {
        FirebaseAuth.getInstance().signOut()
        signIn()
    }

    /**
     * Takes the first emission of the call-log Flow as a one-off snapshot of the table.
     */
    private fun calls(): List<CallLog> = runBlocking {
        ChatDatabase.getDatabase(RuntimeEnvironment.getApplication()).callLogDao().getAllCalls().first()
    }

    private fun endCall(seconds: Long?): CallEndActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CallEndActivity::class.java)
        // The display string is fixed and only the seconds extra varies, so endCall(1) still shows
        // 00:01:05 but is logged MISSED.
        if (seconds != null) intent.putExtra("CALL_DURATION_STRING", "00:01:05").putExtra("CALL_DURATION_SECONDS", seconds)
        // Counting rows before the launch and waiting for one more ensures this launch's own
        // insert has landed before any assertion runs.
        val before = calls().size
        return Robolectric.buildActivity(CallEndActivity::class.java, intent).setup().get().also {
            waitUntil { calls().size == before + 1 }
        }
    }

    @Test
    fun finishedCallShowsItsDurationAndIsLoggedCompleted() {
        val activity = endCall(65)
        val duration = activity.findViewById<TextView>(R.id.call_duration)
        assertEquals(View.VISIBLE, duration.visibility)
        assertEquals("00:01:05", duration.text.toString())
        assertEquals("Airaa", activity.findViewById<TextView>(R.id.name_airaa).text.toString())
        // calls().first() is treated as the newest call here, and the second test relies on the
        // same order.
        val call = calls().first()
        assertEquals(65L, call.durationSeconds)
        assertEquals("COMPLETED", call.callType)

        activity.findViewById<View>(R.id.account).performClick()
        assertEquals(AccountActivity::class.java.name, startedActivity(activity))
        activity.findViewById<View>(R.id.chat).performClick()
        assertEquals(ChatActivity::class.java.name, startedActivity(activity))
    }

    @Test
    fun callsOfOneSecondOrNoneAreMissed() {
        assertEquals("MISSED", endCall(1).let { calls().first().callType })
        val activity = endCall(null)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.call_duration).visibility)
        assertEquals("MISSED", calls().first().callType)
        assertEquals(0L, calls().first().durationSeconds)
    }
}
