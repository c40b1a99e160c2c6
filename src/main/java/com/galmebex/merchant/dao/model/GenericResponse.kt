/*
 * Gson model for a plain API reply: a success flag, a message and a status code, each null when
 * its key is missing.
 */
package com.galmebex.merchant.dao.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GenericResponse {
    @SerializedName("response")
    @Expose
    var response: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null
}
