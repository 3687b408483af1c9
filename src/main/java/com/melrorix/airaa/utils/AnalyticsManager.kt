package com.melrorix.airaa.utils

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions

/**
 * Records, for the signed-in user, through Firestore: presence (presence/{uid}: online while a
 * screen is in front, with the last-active time), each session's length (sessions/{uid}_{start})
 * and each event with its params (events/{uid}_{time}_{n}). Nothing is recorded when signed out.
 */
object AnalyticsManager {
    private var sessionStart = 0L
    private var eventCount = 0

    private fun uid(): String? = FirebaseAuth.getInstance().currentUser?.uid

    private fun firestore() = FirebaseFirestore.getInstance()

    fun startPresenceTracking() {
        setPresence(online = true)
    }

    fun startSession() {
        sessionStart = System.currentTimeMillis()
        setPresence(online = true)
    }

    fun endSession() {
        val uid = uid() ?: return
        if (sessionStart == 0L) return
        val end = System.currentTimeMillis()
        firestore().collection("sessions").document("${uid}_$sessionStart").set(
            mapOf("userId" to uid, "start" to sessionStart, "end" to end, "durationMillis" to end - sessionStart)
        )
        sessionStart = 0L
        setPresence(online = false)
    }

    fun logEvent(name: String, params: Map<String, Any>) {
        val uid = uid() ?: return
        val time = System.currentTimeMillis()
        firestore().collection("events").document("${uid}_${time}_${eventCount++}").set(
            mapOf("userId" to uid, "name" to name, "params" to params, "timestamp" to time)
        )
    }

    private fun setPresence(online: Boolean) {
        val uid = uid() ?: return
        firestore().collection("presence").document(uid)
            .set(mapOf("online" to online, "lastActive" to System.currentTimeMillis()), SetOptions.merge())
    }
}
