/*
 * Gson model for one support ticket as the server returns it: owning company and branch ids, type,
 * status, timestamps as raw strings, and the ticket's messages in the order received.
 */
package com.galmebex.merchant.dao.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Data {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("company_id")
    @Expose
    var companyId: Int? = null

    @SerializedName("branch_id")
    @Expose
    var branchId: Int? = null

    @SerializedName("attachment")
    @Expose
    var attachment: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    /**
     * Null when the key is absent, which is not the same as an empty list; readers must handle
     * both.
     */
    @SerializedName("messages")
    @Expose
    var messages: List<MessageDetail>? = null
}
