/*
 * Holds a gift request's filters and sort options; when Gson serializes it, by default any
 * property left null is omitted from the JSON.
 */
package com.galmebex.merchant.dao.model.standard.gift

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StdGiftRequest {

    @SerializedName("company_id")
    @Expose
    var companyId: Int? = null

    @SerializedName("gift_status")
    @Expose
    var giftStatus: String? = null

    @SerializedName("redeemed_branch_id")
    @Expose
    var redeemedBranchId: Int? = null

    @SerializedName("qr")
    @Expose
    var qr: String? = null

    /**
     * Its key is camelCase, unlike the snake_case keys around it.
     */
    @SerializedName("orderBy")
    @Expose
    var orderBy: String? = null

    @SerializedName("order")
    @Expose
    var order: String? = null

    @SerializedName("branch_id")
    @Expose
    var branchId: Int? = null

    @SerializedName("from_days")
    @Expose
    var fromDays: Int? = null
}
