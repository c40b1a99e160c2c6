/*
 * Carries remarks, a points value, a POS discount code and a gift id, which Gson writes under
 * snake_case JSON keys; points travels as a string, not a number.
 */
package com.galmebex.merchant.dao.model.standard.point

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RedeemPointRequest {

    @SerializedName("company_remarks")
    @Expose
    var companyRemarks: String? = null

    @SerializedName("points")
    @Expose
    var points: String? = null

    @SerializedName("pos_discount_code")
    @Expose
    var posDiscountCode: String? = null

    @SerializedName("standard_gift_id")
    @Expose
    var standardGiftId: Int? = null

}
