package com.melrorix.airaa.utils

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

/**
 * Records, for the signed-in user, in the Firestore document analytics/{uid}: presence (online
 * while a screen is in front, with the last-active time), the length of the last session, and the
 * last event with its params. Nothing is recorded when signed out.
 */
object AnalyticsManager {
    /**
     * Zero means no session is open. A second endSession, or one without a start, then records
     * nothing.
     */
    private var sessionStart = 0L

    private fun record(fields: Map<String, Any>) {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        // Merging keeps fields written by other calls, such as sessionStart. lastActive is stamped
        // on every write.
        FirebaseFirestore.getInstance().collection("analytics").document(uid)
            .set(fields + ("lastActive" to System.currentTimeMillis()), SetOptions.merge())
    }

    fun startPresenceTracking() = record(mapOf("online" to true))

    fun startSession() {
        sessionStart = System.currentTimeMillis()
        record(mapOf("online" to true, "sessionStart" to sessionStart))
    }

    fun endSession() {
        if (sessionStart == 0L) return
        // Example: a session started at 1,000 and ended at 6,000 records lastSessionMillis 5,000.
        record(mapOf("online" to false, "lastSessionMillis" to System.currentTimeMillis() - sessionStart))
        sessionStart = 0L
    }

    fun logEvent(name: String, params: Map<String, Any>) =
        record(mapOf("lastEvent" to name, "lastEventParams" to params))
}
