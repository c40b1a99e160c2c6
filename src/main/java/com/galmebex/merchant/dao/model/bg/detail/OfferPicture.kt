/*
 * Holds one offer image path and its offer id, which Gson reads from either bg_offer_id or
 * standard_offer_id.
 */
package com.galmebex.merchant.dao.model.bg.detail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferPicture {
    @SerializedName(value = "bg_offer_id", alternate = ["standard_offer_id"])
    @Expose
    var offerId: Int? = null

    @SerializedName("image_path")
    @Expose
    var imagePath: String? = null
}
