/*
 * Pairs an offer id with a branch id under its own id, each taken from the named JSON key and null
 * if absent.
 */
package com.galmebex.merchant.dao.model.bg.gift

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Pivot {
    @Expose
    @SerializedName("id")
    var id: Int? = null
    @Expose
    @SerializedName("bg_offer_id")
    var bgOfferId: Int? = null
    @Expose
    @SerializedName("branch_id")
    var branchId: Int? = null
}
