/*
 * Request body sent for notification calls, turned into JSON by Gson under the snake_case keys
 * shown. Callers set id, appUserId, deviceId, fcmToken and fromDate, and every other key has a
 * constant value.
 */
package com.galmebex.merchant.dao.model.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationRequest {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    /**
     * Declared val with an initializer, so every request sends user_type "Branch" and device_type
     * "Android", and callers cannot change them.
     */
    @SerializedName("user_type")
    @Expose
    val userType: String = "Branch"

    @SerializedName("device_type")
    @Expose
    val deviceType: String = "Android"

    @SerializedName("app_user_id")
    @Expose
    var appUserId: Int? = null

    @SerializedName("device_id")
    @Expose
    var deviceId: String? = null

    @SerializedName("fcm_token")
    @Expose
    var fcmToken: String? = null

    @SerializedName("from_date")
    @Expose
    var fromDate: String? = null
}
