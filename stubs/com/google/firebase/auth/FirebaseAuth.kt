// Stand-in for Firebase Authentication (the sign-in service is not rebuilt): it keeps the signed-in
// user in memory, tells the listeners on sign-in and sign-out, and applies profile updates and
// deletion to that user. Accounts come from the Google sign-in stand-in, matched by id token.
package com.google.firebase.auth

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import java.util.UUID

val Firebase.auth: FirebaseAuth get() = FirebaseAuth.getInstance()

class FirebaseAuth private constructor() {
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = mutableListOf<AuthStateListener>()
    internal val accounts = mutableMapOf<String, FirebaseUser>()

    var currentUser: FirebaseUser? = null
        private set

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        // As with the real SDK, a new listener hears the current state once.
        Handler(Looper.getMainLooper()).post { if (listener in listeners) listener.onAuthStateChanged(this) }
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    // Unlike the Firebase SDK, this stub returns an already completed task. It derives the uid
    // from the email instead of taking one from the server, so the same email always gets the same
    // uid.
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val account = GoogleSignInAccount.issued[credential.idToken]
            ?: return Tasks.forException(FirebaseAuthInvalidCredentialsException("Unknown id token"))
        val uid = UUID.nameUUIDFromBytes(account.email.toByteArray()).toString().replace("-", "").take(28)
        val user = accounts.getOrPut(uid) {
            FirebaseUser(this, uid, account.email, account.displayName, account.photoUrl,
                FirebaseUserMetadata(System.currentTimeMillis()))
        }
        currentUser = user
        notifyListeners()
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        if (currentUser == null) return
        currentUser = null
        notifyListeners()
    }

    private fun notifyListeners() {
        listeners.toList().forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic fun getInstance(): FirebaseAuth = shared
    }
}

class AuthResult(val user: FirebaseUser?)

class FirebaseUserMetadata(val creationTimestamp: Long)

class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    val uid: String,
    val email: String?,
    displayName: String?,
    photoUrl: Uri?,
    val metadata: FirebaseUserMetadata?
) {
    var displayName: String? = displayName
        private set
    var photoUrl: Uri? = photoUrl
        private set

    private fun deleted() = auth.accounts[uid] !== this

    fun reload(): Task<Void?> =
        if (deleted()) Tasks.forException(FirebaseAuthInvalidUserException("User account not found"))
        else Tasks.forResult(null)

    fun updateProfile(request: UserProfileChangeRequest): Task<Void?> {
        if (deleted()) return Tasks.forException(FirebaseAuthInvalidUserException("User account not found"))
        if (request.displayNameSet) displayName = request.displayName
        if (request.photoUriSet) photoUrl = request.photoUri
        return Tasks.forResult(null)
    }

    /**
     * Unlike the real FirebaseUser.delete, which can fail with
     * FirebaseAuthRecentLoginRequiredException, this stub never asks for a recent sign-in.
     */
    fun delete(): Task<Void?> {
        if (deleted()) return Tasks.forException(FirebaseAuthInvalidUserException("User account not found"))
        auth.accounts.remove(uid)
        auth.signOut()
        return Tasks.forResult(null)
    }
}

class UserProfileChangeRequest private constructor(
    val displayName: String?, val displayNameSet: Boolean, val photoUri: Uri?, val photoUriSet: Boolean
) {
    class Builder {
        private var displayName: String? = null
        private var displayNameSet = false
        private var photoUri: Uri? = null
        private var photoUriSet = false

        fun setDisplayName(name: String?) = apply { displayName = name; displayNameSet = true }
        fun setPhotoUri(uri: Uri?) = apply { photoUri = uri; photoUriSet = true }
        fun build() = UserProfileChangeRequest(displayName, displayNameSet, photoUri, photoUriSet)
    }
}

class AuthCredential internal constructor(val idToken: String?)

object GoogleAuthProvider {
    /**
     * The accessToken argument is ignored here. The real provider builds the credential from both
     * tokens.
     */
    @JvmStatic fun getCredential(idToken: String?, accessToken: String?) = AuthCredential(idToken)
}

open class FirebaseAuthException(message: String) : Exception(message)
class FirebaseAuthInvalidUserException(message: String) : FirebaseAuthException(message)
class FirebaseAuthInvalidCredentialsException(message: String) : FirebaseAuthException(message)
class FirebaseAuthRecentLoginRequiredException(message: String) : FirebaseAuthException(message)
