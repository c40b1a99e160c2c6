/*
 * Server reply with a success flag, a message and the stored notification_user record, as read by
 * Gson. The nested NotificationUser keeps most of its fields private, so outside code can read
 * only fcmToken, id, updatedAt and createdAt. The private fields are still filled from the JSON,
 * because Gson sets fields by reflection.
 */
package com.galmebex.merchant.dao.model.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationResponse {
    @SerializedName("response")
    @Expose
    var response: Boolean = false

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("notification_user")
    @Expose
    var notificationUser: NotificationUser? = null

    class NotificationUser {
        /**
         * Gson writes these private vals through reflection despite val and the null initializer,
         * but nothing outside the class can read them.
         */
        @SerializedName("device_id")
        @Expose
        private val deviceId: String? = null

        @SerializedName("device_type")
        @Expose
        private val deviceType: String? = null

        @SerializedName("event_id")
        @Expose
        private val eventId: Int? = null

        @SerializedName("registration_id")
        @Expose
        private val registrationId: Int? = null

        @SerializedName("edition_id")
        @Expose
        private val editionId: Int? = null

        @SerializedName("fcm_token")
        @Expose
        val fcmToken: String? = null

        @SerializedName("registration_type")
        @Expose
        private val registrationType: Int? = null

        @SerializedName("id")
        @Expose
        val id: Int? = null

        @SerializedName("updated_at")
        @Expose
        val updatedAt: String? = null

        @SerializedName("created_at")
        @Expose
        val createdAt: String? = null

    }
}
