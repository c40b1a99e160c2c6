/*
 * Reply to a support update, where "data" is a plain string rather than an object, next to a
 * boolean flag and a status code.
 */
package com.galmebex.merchant.dao.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateSupportResponse {
    @SerializedName("data")
    @Expose
    var data: String? = null
    @SerializedName("response")
    @Expose
    var response: Boolean? = null
    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

}
