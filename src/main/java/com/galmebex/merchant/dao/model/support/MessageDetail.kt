/*
 * Gson model for one message in a support ticket; sent_by_admin is read as an integer and
 * timestamps stay raw strings.
 */
package com.galmebex.merchant.dao.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MessageDetail {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("message_type")
    @Expose
    var messageType: String? = null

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

    @SerializedName("sent_by_admin")
    @Expose
    var sentByAdmin: Int? = null

    /**
     * These three carry no SerializedName or Expose, so the API's snake_case keys never fill them
     * and they stay null unless set in code.
     */
    var branchName: String? = null
    var brandName: String? = null
    var createdDateTime: String? = null
}
