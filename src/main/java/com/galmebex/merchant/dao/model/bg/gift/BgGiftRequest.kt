/*
 * Carries the filter and sort values sent with a gift query, each under the JSON key in its
 * @SerializedName. Every field stays null until the caller sets it.
 */
package com.galmebex.merchant.dao.model.bg.gift

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BgGiftRequest {
    @Expose
    @SerializedName("branch_id")
    var branchId: Int? = null

    @Expose
    @SerializedName("qr")
    var qr: String? = null

    @Expose
    @SerializedName("from_days")
    var fromDays: Int? = null

    @Expose
    @SerializedName("order")
    var order:String? = null

    @Expose
    @SerializedName("orderBy")
    var orderBy:String? = null

    @Expose
    @SerializedName("gift_status")
    var giftStatus:String? = null

    @Expose
    @SerializedName("redeemed_branch_id")
    var redeemedBranchId:Int? =null





}
