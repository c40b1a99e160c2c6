// Stand-in for Firebase's FirebaseInstanceId (firebase-iid), which can't get a push token here without Google
// Play services: it hands out a token made on this machine, random and kept until deleteInstanceId. Only the
// members the app calls.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {
    private var result: InstanceIdResult? = null

    /** The instance id and its push token, made on first use. */
    val instanceId: Task<InstanceIdResult>
        @Synchronized get() = Tasks.forResult(result ?: newResult().also { result = it })

    /** Drops the id and its token; the next [instanceId] makes new ones. */
    @Synchronized
    fun deleteInstanceId() {
        result = null
    }

    private fun newResult(): InstanceIdResult {
        val id = UUID.randomUUID().toString().replace("-", "").take(11)
        val token = id + ":" + UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "")
        return object : InstanceIdResult {
            override val id = id
            override val token = token
        }
    }

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
