/*
 * Gson wrapper for a page of offers: the data array decodes to BgOfferDetail items, and meta
 * carries the pagination object.
 */
package com.galmebex.merchant.dao.model.bg

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.merchant.dao.model.Pagination

class BgOfferResponse {
    inner class Meta {
        @SerializedName("pagination")
        @Expose
        var pagination: Pagination? = null
    }

    @SerializedName("data")
    @Expose
    var bgOfferDetails: List<BgOfferDetail>? = null

    @SerializedName("meta")
    @Expose
    var meta: Meta? = null
}
