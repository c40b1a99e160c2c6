/*
 * Gson model of the link row between an offer and a branch; offerId reads either bg_offer_id or
 * standard_offer_id.
 */
package com.galmebex.merchant.dao.model.bg.detail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferBranchPivot {
    @SerializedName(value = "bg_offer_id", alternate = ["standard_offer_id"])
    @Expose
    var offerId: Int? = null

    @SerializedName("branch_id")
    @Expose
    var branchId: Int? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null
}
