/*
 * Nullable JSON body fields that Gson writes under the annotated keys. Null fields are left out
 * unless the Gson instance serializes nulls.
 */
package com.galmebex.merchant.dao.model.assign

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AssignStdGiftRequest {
    @SerializedName("qr")
    @Expose
    var qr: String? = null

    @SerializedName("branch_id")
    @Expose
    var branchId: Int? = null

    /**
     * The Kotlin name stdOfferId maps to the wire key standard_offer_id.
     */
    @SerializedName("standard_offer_id")
    @Expose
    var stdOfferId: Int? = null

    @SerializedName("pos_discount_code")
    @Expose
    var posDiscountCode: String? = null

    @SerializedName("company_remarks")
    @Expose
    var companyRemarks: String? = null
}
