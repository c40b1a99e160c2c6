/*
 * Gson wrapper for a heart list reply. data is null, not an empty list, when the key is missing.
 */
package com.galmebex.merchant.dao.model.heart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HeartResponse {
    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    @SerializedName("data")
    @Expose
    var data: List<HeartDetail>? = null
}
