// Stand-in for Firebase's InstanceIdResult (firebase-iid): the instance id and its push token that
// FirebaseInstanceId.instanceId gives.
package com.google.firebase.iid

interface InstanceIdResult {
    val id: String
    val token: String
}
