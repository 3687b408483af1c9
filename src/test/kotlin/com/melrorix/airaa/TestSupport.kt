package com.melrorix.airaa

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import java.time.Duration
import java.util.UUID
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The account picker's answer for a new Google account, as LoginActivity receives it. */
fun pickedAccount(email: String = "user-${UUID.randomUUID()}@example.com", name: String = "Test User"): Intent =
    Intent().putExtra("email", email).putExtra("displayName", name)

/** Signs a new user in through the Google sign-in and FirebaseAuth stand-ins. */
fun signIn(name: String = "Test User"): FirebaseUser {
    val account = GoogleSignIn.getSignedInAccountFromIntent(pickedAccount(name = name)).result
    return FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.idToken, null)).result.user!!
}

/**
 * The result is read without waiting, so the Firestore task must already be complete when get()
 * returns.
 */
fun userDocument(uid: String): DocumentSnapshot =
    FirebaseFirestore.getInstance().collection("users").document(uid).get().result

/** Runs the main looper (and its delayed work) until [condition] holds, while background work goes on. */
fun waitUntil(timeoutMillis: Long = 15_000, clockStepMillis: Long = 100, condition: () -> Boolean) {
    // The timeout runs on the wall clock while the looper clock moves in 100 ms steps. The 10 ms
    // sleep lets background threads make progress between checks.
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockStepMillis))
        Thread.sleep(10)
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * This takes the next started intent, so a second call gives the following one, or null.
 */
fun startedActivity(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

/** Lays the whole list out, so that every row is bound, and returns the rows. */
fun RecyclerView.laidOutRows(): List<View> {
    idle()
    // An exact 1080 by 20000 px size makes every row of a list shorter than 20000 px get bound and
    // laid out.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return (0 until childCount).map { getChildAt(it) }
}

/** The row of a list whose text view [id] reads [text]. */
fun RecyclerView.rowWithText(id: Int, text: String): View =
    laidOutRows().first { it.findViewById<TextView>(id)?.text?.toString() == text }
