/*
 * Gson-mapped error response: any key missing from the JSON leaves its property null, and `errors`
 * maps keys to lists of messages.
 */
package com.galmebex.merchant.dao.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiError {
    @SerializedName("error")
    @Expose
    var errors: Map<String, List<String>>? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null
}
