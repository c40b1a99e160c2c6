/*
 * Response wrapper whose "data" array is read into standardPoints; a missing array leaves it null
 * rather than empty.
 */
package com.galmebex.merchant.dao.model.standard.point

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StandardPointResponse {

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null
    @SerializedName("data")
    @Expose
    var standardPoints: List<StandardPoint>? = null

}
