/*
 * Wraps one NotificationDetail from the server's data key, together with the status code, as Gson
 * maps it.
 */
package com.galmebex.merchant.dao.model.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationDetailResponse {
    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    @SerializedName("data")
    @Expose
    var detail: NotificationDetail? = null
}
