/*
 * Signs a user in with Google, exchanges the resulting ID token for a Firebase credential, then
 * writes their email and display name into a users document before moving on to setup. A user who
 * is already signed in to Firebase skips all of this and goes straight to the chat screen. Every
 * exit goes through open, which clears the task so Back cannot return here. A failure at any step
 * ends in a toast and leaves the user on this screen to try again.
 */
package com.melrorix.airaa.ui.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.melrorix.airaa.R

class LoginActivity : AppCompatActivity() {

    /**
     * Both getInstance calls return process-wide singletons and run at construction, before
     * onCreate.
     */
    private val auth = FirebaseAuth.getInstance()
    private val firestore = FirebaseFirestore.getInstance()
    private lateinit var googleSignInClient: GoogleSignInClient

    /**
     * Registered as a field, because result launchers must be registered before the activity
     * reaches the started state.
     */
    private val signInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        GoogleSignIn.getSignedInAccountFromIntent(result.data)
            .addOnSuccessListener { account -> firebaseAuthWithGoogle(account.idToken) }
            .addOnFailureListener { e ->
                Log.w("LoginActivity", "Google sign-in failed", e)
                Toast.makeText(this, "Sign-in cancelled", Toast.LENGTH_SHORT).show()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Checked before setContentView, so a returning user never sees the login layout.
        if (auth.currentUser != null) {
            open(ChatActivity::class.java)
            return
        }

        setContentView(R.layout.activity_login)
        // requestIdToken makes the returned account carry the ID token that firebaseAuthWithGoogle
        // exchanges for a credential.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        findViewById<View>(R.id.googleSignInButton).setOnClickListener {
            signInLauncher.launch(googleSignInClient.signInIntent)
        }
    }

    /**
     * Two chained async steps, Firebase sign-in and then the users write; setup opens only when
     * both succeed.
     */
    private fun firebaseAuthWithGoogle(idToken: String?) {
        auth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null))
            .addOnSuccessListener { result ->
                val user = result.user ?: return@addOnSuccessListener
                // BaseActivity signs out a user without this document, so it is written first.
                val userData = hashMapOf("email" to user.email, "displayName" to user.displayName)
                // merge keeps any other fields already in the document, so signing in again only
                // overwrites email and displayName.
                firestore.collection("users").document(user.uid)
                    .set(userData, SetOptions.merge())
                    .addOnSuccessListener { open(SetUpActivity::class.java) }
                    .addOnFailureListener { e ->
                        Toast.makeText(this, "Error saving to DB: ${e.message}", Toast.LENGTH_SHORT).show()
                    }
            }
            .addOnFailureListener { e ->
                Toast.makeText(this, "Authentication failed: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    private fun open(activity: Class<*>) {
        val intent = Intent(this, activity)
        // CLEAR_TASK together with NEW_TASK empties the back stack, and finish ends this activity
        // as well.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }
}
