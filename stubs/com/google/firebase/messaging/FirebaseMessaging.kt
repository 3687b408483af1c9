// Stand-in for Firebase Cloud Messaging (no com.google.firebase artifact is served here): the
// registration token is one random id for this installation of the app process, made once.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val installToken by lazy { UUID.randomUUID().toString() }

    val token: Task<String> get() = Tasks.forResult(installToken)

    companion object {
        private val shared by lazy { FirebaseMessaging() }

        @JvmStatic fun getInstance(): FirebaseMessaging = shared
    }
}
