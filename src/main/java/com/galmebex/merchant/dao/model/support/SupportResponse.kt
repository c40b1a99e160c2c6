/*
 * Response wrapper whose "data" array becomes a list of SupportDetail; absent JSON leaves it null,
 * not empty.
 */
package com.galmebex.merchant.dao.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SupportResponse {

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null
    @SerializedName("data")
    @Expose
    var data: List<SupportDetail>? = null

}
