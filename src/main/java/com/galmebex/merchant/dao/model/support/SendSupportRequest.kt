/*
 * Gson body for a reply to a ticket: subject_id holds the ticket id and message holds the reply
 * text.
 */
package com.galmebex.merchant.dao.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SendSupportRequest {
    @SerializedName("subject_id")
    @Expose
    var subjectId: Int? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
