/*
 * Request body that picks a point record by id and carries new remarks and a POS discount code.
 */
package com.galmebex.merchant.dao.model.standard.point

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdatePointRequest {

    @SerializedName("company_remarks")
    @Expose
    var companyRemarks: String? = null

    /**
     * Sent under the JSON key "id", although the property is named pointId.
     */
    @SerializedName("id")
    @Expose
    var pointId: Int? = null

    @SerializedName("pos_discount_code")
    @Expose
    var posDiscountCode: String? = null

}
