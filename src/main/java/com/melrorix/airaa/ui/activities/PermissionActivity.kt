/*
 * Checks RECORD_AUDIO once at creation and, when it is missing, shows the system prompt; both the
 * granted branch and the prompt's callback end in openChat, so the screen never stays open and the
 * chat becomes the root of a new task.
 */
package com.melrorix.airaa.ui.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * Asks for the microphone, which voice messages need, then opens the chat whether it was granted
 * or not.
 */
class PermissionActivity : BaseActivity() {

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as the
     * Activity Result API requires; the granted/denied Boolean is ignored.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        openChat()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            openChat()
        } else {
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    private fun openChat() {
        val intent = Intent(this, ChatActivity::class.java)
        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the chat cannot
        // return to this screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }
}
