/*
 * Gson model of one points record, holding the user and the offer both as nested objects and as
 * raw ids, with amounts and timestamps kept as unparsed strings. Every field defaults to null, so
 * a key missing from the JSON leaves its field null.
 */
package com.galmebex.merchant.dao.model.standard.point

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.merchant.dao.model.standard.StandardOffer
import com.galmebex.merchant.dao.model.user.AppUser

class StandardPoint {

    @SerializedName("app_user")
    @Expose
    var appUser: AppUser? = null
    /**
     * Typed Any?, as is updatedByBranch, so Gson picks the runtime type from the JSON value; a
     * number arrives as a Double by default.
     */
    @SerializedName("app_user_id")
    @Expose
    var appUserId: Any? = null
    @SerializedName("bill_amount")
    @Expose
    var billAmount: String? = null
    @SerializedName("company_id")
    @Expose
    var companyId: Int? = null
    @SerializedName("company_remarks")
    @Expose
    var companyRemarks: String? = null
    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null
    @SerializedName("created_by_branch")
    @Expose
    var createdByBranch: Int? = null
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("points")
    @Expose
    var points: String? = null
    @SerializedName("pos_discount_code")
    @Expose
    var posDiscountCode: String? = null
    @SerializedName("standard_gift_id")
    @Expose
    var standardGiftId: Int? = null
    @SerializedName("standard_offer")
    @Expose
    var standardOffer: StandardOffer? = null
    @SerializedName("standard_offer_id")
    @Expose
    var standardOfferId: Int? = null
    @SerializedName("status")
    @Expose
    var status: String? = null
    @SerializedName("type")
    @Expose
    var type: String? = null
    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null
    @SerializedName("updated_by_branch")
    @Expose
    var updatedByBranch: Any? = null


    var updatedDateTime: String? = null
    var pointColor: Int? = null

}
