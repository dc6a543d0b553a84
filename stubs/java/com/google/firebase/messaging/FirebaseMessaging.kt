// Stand-in for Firebase messaging: the push service can't be reached from here, so the token task
// always fails with an exception that says so.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

class FirebaseMessaging private constructor() {

    val token: Task<String>
        get() = Tasks.forException(IOException("Firebase messaging stand-in: the push service can't be reached from here"))

    companion object {
        private val instance = FirebaseMessaging()

        fun getInstance(): FirebaseMessaging = instance
    }
}
