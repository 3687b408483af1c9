/*
 * Shared base for the app's screens: it applies a saved color theme and fixed window colors before
 * creation, then ties each screen to the signed-in Firebase user. During onCreate it starts
 * presence tracking, builds an auth listener that sends a signed-out user to the login screen, and
 * writes the device's messaging token to the user's document in "users". The listener is attached
 * in onStart and removed in onStop, so redirects happen only while the screen is visible. Each
 * resume rechecks the theme, reloads the account and confirms its document, and each pause stores
 * a last-seen time and ends the analytics session.
 */
package com.melrorix.airaa.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.melrorix.airaa.R
import com.melrorix.airaa.utils.AnalyticsManager
import com.melrorix.airaa.utils.UpdateManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate after super, so onStart, onPause and every helper that reads it rely on
     * onCreate having run first.
     */
    private lateinit var auth: FirebaseAuth
    private lateinit var authStateListener: FirebaseAuth.AuthStateListener
    /**
     * Holds the theme name applied at creation; onResume compares it with the stored preference to
     * decide whether the screen must be rebuilt.
     */
    private var currentThemeName: String? = null // Theme loop rokne ke liye tracker

    // Database instance for FCM and Presence
    private val firestore = FirebaseFirestore.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Hamesha applySelectedTheme() ko super.onCreate() KE UPAR call karein!
        applySelectedTheme()

        // Forces light mode for the app before the window is styled, so night resources do not
        // replace the saved color theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        WindowCompat.setDecorFitsSystemWindows(window, true)
        window.statusBarColor = ContextCompat.getColor(this, R.color.white)
        window.navigationBarColor = ContextCompat.getColor(this, R.color.black)
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = false
        windowInsetsController.isAppearanceLightNavigationBars = false
        window.decorView.setBackgroundColor(android.graphics.Color.WHITE)
        // Default Action Bar setup
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Runs after the theme and window setup so the chosen style is already in place when the
        // base class builds the window.
        super.onCreate(savedInstanceState)

        auth = Firebase.auth

        // 🔥 START GLOBAL PRESENCE TRACKING
        AnalyticsManager.startPresenceTracking()

        // Session Listener (Door-closer)
        authStateListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            val user = firebaseAuth.currentUser
            // The listener runs on registration and on every auth change while registered;
            // performLogout's signOut lands here with a null user, which is how a deleted account
            // reaches the login screen.
            if (user == null) {
                Log.d("BaseActivity", "User is null (signed out). Redirecting to Login.")
                navigateToLogin()
            }
        }

        // 🔥 FCM Token Save karein
        updateFcmToken()
    }

    // ==========================================
    // 🔥 FCM TOKEN KO CLOUD PE SAVE KARNA
    // ==========================================
    private fun updateFcmToken() {
        // With no signed-in user there is no document id to store the token under, so the token
        // request is skipped.
        val user = auth.currentUser ?: return // Login hoga tabhi token chalega

        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("BaseActivity", "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }

            // Token mil gaya
            val token = task.result
            // The user captured before the asynchronous call supplies the document id, and merge
            // writes only this field, creating the document if it is absent.
            val tokenData = hashMapOf("fcmToken" to token)

            // Use merge() to save without overwriting other user data
            firestore.collection("users").document(user.uid)
                .set(tokenData, SetOptions.merge())
                .addOnSuccessListener {
                    Log.d("BaseActivity", "FCM Token updated")
                }
        }
    }

    private fun applySelectedTheme() {
        val prefs = getSharedPreferences("ThemePrefs", Context.MODE_PRIVATE)
        // A missing preference yields "Default", which matches no case below and falls through to
        // the base theme.
        val savedColor = prefs.getString("selectedTheme", "Default")
        currentThemeName = savedColor

        when (savedColor) {
            "Orange" -> setTheme(R.style.Theme_Airaa_Orange)
            "Purple" -> setTheme(R.style.Theme_Airaa_Purple)
            "Yellow" -> setTheme(R.style.Theme_Airaa_Yellow)
            "Red" -> setTheme(R.style.Theme_Airaa_Red)
            "Pink" -> setTheme(R.style.Theme_Airaa_Pink)
            "Brown" -> setTheme(R.style.Theme_Airaa_Brown)
            "Green" -> setTheme(R.style.Theme_Airaa_Green)
            "DarkBlue" -> setTheme(R.style.Theme_Airaa_DarkBlue)
            // Anjaan ya default naam par base theme load karein
            else -> setTheme(R.style.Theme_Airaa)
        }
    }
    override fun onStart() {
        super.onStart()
        auth.addAuthStateListener(authStateListener)
    }

    override fun onResume() {
        super.onResume()
        // 1. Check Theme Update
        val prefs = getSharedPreferences("ThemePrefs", Context.MODE_PRIVATE)
        val newTheme = prefs.getString("selectedTheme", "Default")
        // Example: created with "Orange", the user picks "Red" on another screen and returns;
        // "Orange" differs from "Red", so recreate reruns onCreate with Red, while the rest of
        // this resume still runs once.
        if (currentThemeName != null && currentThemeName != newTheme) {
            recreate()
        }
        // 2. Check User Status
        verifyUserIsActive()
        // A new update checker is built on every resume.
        UpdateManager(this).checkForUpdates()
        // Session Start & PageView
        AnalyticsManager.startSession()
        // Track karega ki user konsi screen par hai (e.g. HomeActivity, ChatActivity)
        AnalyticsManager.logEvent("screen_view", mapOf("activity" to javaClass.simpleName))

    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, including moves between the app's own screens, since each one
        // inherits this class.
        updateUserLastSeen() // App minimize hote hi current time save karega

        // Session Stop
        AnalyticsManager.endSession()
    }

    // Last Seen Update karega
    private fun updateUserLastSeen() {
        val user = auth.currentUser ?: return

        // Exact time nikal rahe hain
        val sdf = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
        val currentTime = sdf.format(Date())

        val updateData = hashMapOf<String, Any>(
            "userLastSeen" to currentTime
        )

        firestore.collection("users").document(user.uid)
            .set(updateData, SetOptions.merge())
            .addOnFailureListener { e -> Log.e("BaseActivity", "Failed to update last seen", e) }
    }

    private fun verifyUserIsActive() {
        val user = auth.currentUser ?: return

        // reload fetches the account from the server; an invalid-user error means it was deleted
        // or disabled, while other failures such as being offline are only logged and keep the
        // session.
        user.reload().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                checkFirestoreUser(user.uid)
            } else {
                val exception = task.exception
                if (exception is FirebaseAuthInvalidUserException) {
                    Log.w("BaseActivity", "User missing from Auth (Deleted). Logging out.")
                    performLogout()
                } else {
                    Log.e("BaseActivity", "User reload failed (Network/Other)", exception)
                }
            }
        }
    }

    /**
     * Only a successful read of a missing document logs the user out; a failed read leaves the
     * session as it is.
     */
    private fun checkFirestoreUser(uid: String) {
        firestore.collection("users").document(uid).get()
            .addOnSuccessListener { document ->
                if (!document.exists()) {
                    Log.w("BaseActivity", "User document missing from DB. Logging out.")
                    performLogout()
                }
            }
            .addOnFailureListener { e ->
                Log.e("BaseActivity", "Failed to check Firestore user", e)
            }
    }

    /**
     * Firebase sign-out comes first and triggers the auth listener; a failure in the Google client
     * sign-out is only logged and does not undo it.
     */
    private fun performLogout() {
        auth.signOut()
        try {
            val gso = GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
            GoogleSignIn.getClient(this, gso).signOut()
        } catch (e: Exception) {
            Log.e("BaseActivity", "Google sign out failed", e)
        }
    }

    private fun navigateToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        // CLEAR_TASK with NEW_TASK empties the back stack, so Back cannot return to screens of the
        // signed-out user.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the registration in onStart so repeated start/stop cycles never leave two
        // listeners attached.
        auth.removeAuthStateListener(authStateListener)
    }
}
