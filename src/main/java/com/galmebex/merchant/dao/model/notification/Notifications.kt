/*
 * Holds the list of NotificationDetail from the server's data key plus its status code; the list
 * is null when the key is absent.
 */
package com.galmebex.merchant.dao.model.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Notifications {
    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    @SerializedName("data")
    @Expose
    var notifications: List<NotificationDetail>? = null
}
