/*
 * Screen shown after a call ends: it displays the AI nickname and the call duration taken from
 * intent extras, records the call in the local database, and offers navigation to chat or the
 * account screen. The duration arrives as two extras, a preformatted string for display and a
 * seconds count for logic, and zero or missing seconds hides the label. Each run of onCreate
 * inserts one call-log row on a background thread.
 */
package com.melrorix.airaa.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.melrorix.airaa.R
import com.melrorix.airaa.data.db.ChatDatabase
import com.melrorix.airaa.data.model.CallLog
import com.melrorix.airaa.utils.getAiNickname
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CallEndActivity : BaseActivity() {

    private lateinit var nameTextView: TextView
    /**
     * Created on first access, which happens inside the IO coroutine in saveCallLog, so opening
     * the database stays off the main thread.
     */
    private val db by lazy { ChatDatabase.getDatabase(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Base setup runs first: theme, auth listener, presence tracking and token upload.
        super.onCreate(savedInstanceState)

        // Status Bar aur Navigation Bar ko White/Black karein
        WindowCompat.setDecorFitsSystemWindows(window, true)
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.black)

        // Status Bar aur Navigation Bar ke icons light rakhein
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = false
        windowInsetsController.isAppearanceLightNavigationBars = false
        window.decorView.setBackgroundColor(android.graphics.Color.WHITE)

        // Base class ka Action Bar Back button
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setContentView(R.layout.activity_call_end)

        val callDurationTextView: TextView = findViewById(R.id.call_duration)
        val chatIcon: ImageView = findViewById(R.id.chat)
        val videoCallIcon: ImageView = findViewById(R.id.videoCall)
        val accountIcon: ImageView = findViewById(R.id.account)
        nameTextView = findViewById(R.id.name_airaa)

        nameTextView.text = getAiNickname(this)

        val durationText = intent.getStringExtra("CALL_DURATION_STRING")
        // Defaults to 0 when the extra is absent, so a screen opened without duration data is
        // handled like an empty call.
        val durationSeconds = intent.getLongExtra("CALL_DURATION_SECONDS", 0L)

        // Handle Empty Calls
        if (durationSeconds <= 0L) {
            callDurationTextView.visibility = View.GONE
        } else {
            // Covers a positive seconds count sent without its formatted string.
            callDurationTextView.text = durationText ?: "00:00:00"
            callDurationTextView.visibility = View.VISIBLE
        }

        // Save Log in Local DB
        saveCallLog(durationSeconds)

        chatIcon.setOnClickListener {
            val intent = Intent(this, ChatActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP reuses a ChatActivity already in the back stack,
                // removing screens above it, instead of stacking a new copy.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            startActivity(intent)
            // Closing this screen keeps Back from chat from returning to the call summary.
            finish()
        }

        accountIcon.setOnClickListener {
            // Opened on top without finishing, so Back returns here.
            startActivity(Intent(this, AccountActivity::class.java))
        }
    }

     /**
      * Example: 0 seconds (including a missing extra) and 1 second give MISSED, while 2 seconds
      * gives COMPLETED.
      */
     private fun saveCallLog(durationInSeconds: Long) {
        // Defined Missed: Duration 1 sec se zyada hai toh COMPLETED, varna MISSED.
        val status = if (durationInSeconds > 1) "COMPLETED" else "MISSED"

        // The timestamp is the insert time in epoch milliseconds, not the call's start time.
        val newCall = CallLog(
            durationSeconds = durationInSeconds,
            timestamp = System.currentTimeMillis(),
            callType = status
        )

        // The insert runs on the IO dispatcher in the activity's lifecycle scope, so it is
        // cancelled if the activity is destroyed first.
        lifecycleScope.launch(Dispatchers.IO) {
            db.callLogDao().insertCall(newCall)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
