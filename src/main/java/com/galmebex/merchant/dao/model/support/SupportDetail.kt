/*
 * Gson model for a support entry, with an is_read flag that stays false when the key is missing.
 */
package com.galmebex.merchant.dao.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.merchant.utils.DateTimeUtil

class SupportDetail {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("message_type")
    @Expose
    var messageType: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("is_read")
    @Expose
    var isRead: Boolean = false

    var createdDateTime: String? = null

    /**
     * Gson never fills createdDateTime, so call this after parsing; it formats updatedAt, not
     * createdAt, as day, short month, year and 12-hour time with an AM/PM marker.
     */
    fun calculateDuration() {
        createdDateTime = DateTimeUtil.getServiceDateAsString(updatedAt, "dd MMM yyyy hh:mm aa")
    }
}
