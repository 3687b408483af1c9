// Stand-in for Firebase Cloud Messaging (no com.google.firebase artifact is served here): the
// registration token is one random id for this installation of the app process, made once. As
// with the real SDK, it is handed over asynchronously, from a background thread.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID
import java.util.concurrent.Executors

class FirebaseMessaging private constructor() {
    /**
     * New each process, unlike Firebase's persisted token.
     */
    private val installToken by lazy { UUID.randomUUID().toString() }
    private val executor = Executors.newSingleThreadExecutor()

    val token: Task<String> get() = Tasks.call(executor) { installToken }

    companion object {
        private val shared by lazy { FirebaseMessaging() }

        @JvmStatic fun getInstance(): FirebaseMessaging = shared
    }
}
