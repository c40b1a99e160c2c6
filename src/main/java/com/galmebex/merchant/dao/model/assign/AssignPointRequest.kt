/*
 * Nullable JSON body fields, each written by Gson under its annotated key.
 */
package com.galmebex.merchant.dao.model.assign

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AssignPointRequest {
    /**
     * Sent as a JSON number, while AssignPointResponse reads the same key back as a String.
     */
    @SerializedName("bill_amount")
    @Expose
    var billAmount: Double? = null

    @SerializedName("pos_discount_code")
    @Expose
    var posDiscountCode: String? = null

    @SerializedName("company_remarks")
    @Expose
    var companyRemarks: String? = null

    @SerializedName("qr")
    @Expose
    var qr: String? = null

    @SerializedName("standard_offer_id")
    @Expose
    var standardOfferId: Int? = null
}
