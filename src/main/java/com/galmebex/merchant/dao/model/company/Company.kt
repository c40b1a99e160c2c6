/*
 * Gson model for a company's id, brand name and brand logo; missing keys leave their properties
 * null.
 */
package com.galmebex.merchant.dao.model.company

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Company {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("brand_name")
    @Expose
    var brandName: String? = null

    @SerializedName("brand_logo")
    @Expose
    var brandLogo: String? = null
}
