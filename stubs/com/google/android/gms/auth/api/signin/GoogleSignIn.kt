// Stand-in for Google Sign-In (play-services-auth; the sign-in service is not rebuilt): signInIntent
// asks the device's account picker for an account, which comes back in the result intent as the
// extras "email", "displayName" and, optionally, "photoUrl". A result without an account fails as a
// cancelled sign-in does (status 12501). Each account gets an id token that FirebaseAuth's stand-in
// accepts.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"

    @JvmStatic fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(options)

    @JvmStatic fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra("email")
            ?: return Tasks.forException(ApiException(Status(12501, "Sign in cancelled")))
        // An id token is issued even without requestIdToken, unlike Play services, which then
        // leaves idToken null.
        val token = UUID.randomUUID().toString()
        val account = GoogleSignInAccount(email, data.getStringExtra("displayName"),
            data.getStringExtra("photoUrl")?.let(Uri::parse), token)
        GoogleSignInAccount.issued[token] = account
        return Tasks.forResult(account)
    }
}

class GoogleSignInAccount internal constructor(
    val email: String, val displayName: String?, val photoUrl: Uri?, val idToken: String?
) {
    internal companion object {
        val issued = mutableMapOf<String, GoogleSignInAccount>()
    }
}

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN).putExtra("requestEmail", options.requestEmail)

    fun signOut(): Task<Void?> = Tasks.forResult(null)
}

class GoogleSignInOptions private constructor(val requestEmail: Boolean, val idTokenClientId: String?) {
    class Builder(private val base: GoogleSignInOptions) {
        private var requestEmail = base.requestEmail
        private var idTokenClientId = base.idTokenClientId

        fun requestEmail() = apply { requestEmail = true }
        fun requestIdToken(serverClientId: String) = apply { idTokenClientId = serverClientId }
        fun build() = GoogleSignInOptions(requestEmail, idTokenClientId)
    }

    companion object {
        @JvmField val DEFAULT_SIGN_IN = GoogleSignInOptions(false, null)
    }
}
