/*
 * Gson request body carrying one notification id under the id key.
 */
package com.galmebex.merchant.dao.model.notification

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NotificationDetailRequest {
    @SerializedName("id")
    @Expose
    var id: Int? = null
}
