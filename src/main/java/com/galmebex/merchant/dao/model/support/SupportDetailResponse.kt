/*
 * Response wrapper that pairs a status code with a single "data" object; both stay null when
 * absent.
 */
package com.galmebex.merchant.dao.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SupportDetailResponse {

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null
    @SerializedName("data")
    @Expose
    var data: Data? = null

}
