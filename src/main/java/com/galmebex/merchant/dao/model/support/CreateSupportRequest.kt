/*
 * Gson body for opening a support ticket: type, subject, message text, and an attachment string
 * with its file_type. Gson leaves null properties out of the JSON by default.
 */
package com.galmebex.merchant.dao.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateSupportRequest {
    @SerializedName("message_type")
    @Expose
    var messageType: String? = null

    @SerializedName("subject")
    @Expose
    var subject: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("attachment")
    @Expose
    var attachment: String? = null

    @SerializedName("file_type")
    @Expose
    var fileType: String? = null
}
