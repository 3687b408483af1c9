/*
 * Reads the installed version code first and returns after logging if it cannot, then fetches the
 * Firestore version document asynchronously; only the success listener can lead to the dialog, and
 * only when the published code is strictly greater.
 */
package com.melrorix.airaa.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.content.pm.PackageInfoCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Compares the installed version code with latestVersionCode in the Firestore document
 * app_config/version and, when that is newer, offers the update in a dialog.
 */
class UpdateManager(private val context: Context) {

    fun checkForUpdates() {
        val installed = try {
            // PackageInfoCompat returns one long code on every API level, so it compares directly
            // with the Long read from Firestore.
            PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        } catch (e: Exception) {
            Log.e("UpdateManager", "Installed version unknown", e)
            return
        }
        FirebaseFirestore.getInstance().collection("app_config").document("version").get()
            .addOnSuccessListener { document ->
                val latest = document.getLong("latestVersionCode") ?: return@addOnSuccessListener
                // Strictly greater: installed 1 with published 1 shows nothing; published 2 shows
                // the dialog.
                if (latest > installed) showUpdateDialog()
            }
    }

    private fun showUpdateDialog() {
        // The fetch can finish after the screen has closed; a dialog cannot be attached to a
        // finishing or destroyed activity, so it is skipped.
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return
        MaterialAlertDialogBuilder(context)
            .setTitle("Update available")
            .setMessage("A new version of the app is available.")
            .setPositiveButton("Update") { _, _ ->
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
            }
            .setNegativeButton("Later", null)
            .show()
    }
}
