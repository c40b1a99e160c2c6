/*
 * Gson target for a standard offer list: meta plus the data array mapped to StdOfferDetail items,
 * each null when its key is missing.
 */
package com.galmebex.merchant.dao.model.standard

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StandardOfferResponse {
    @SerializedName("meta")
    @Expose
    var meta: Meta? = null

    @SerializedName("data")
    @Expose
    var stdOfferDetails: List<StdOfferDetail>? = null
}
