/*
 * Gson model of the reply to a sent message, with a boolean flag, a text message, the nested
 * message contents and its ids. The message id is an Int, while the subject id is held as a
 * String.
 */
package com.galmebex.merchant.dao.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SendMessageResponse {
    @SerializedName("response")
    @Expose
    var response: Boolean? = null
    @SerializedName("message")
    @Expose
    var message: String? = null
    @SerializedName("message_contents")
    @Expose
    var messageContents: MessageDetail? = null
    @SerializedName("message_id")
    @Expose
    var messageId: Int? = null
    @SerializedName("subject_id")
    @Expose
    var subjectId: String? = null
}
