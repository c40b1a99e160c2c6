/*
 * Gson model for an offer category's id, name and category_icon value; a key missing from the JSON
 * leaves its property null.
 */
package com.galmebex.merchant.dao.model.category

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferCategory {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("category_icon")
    @Expose
    var categoryIcon: String? = null
}
