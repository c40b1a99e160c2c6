/*
 * Gson model for the offer nested under bg_offer in a heart record. Every field is nullable, so
 * any key missing from the JSON stays null. offer_image, for example, is absent from the sample
 * below, so callers must handle it being null.
 */
package com.galmebex.merchant.dao.model.heart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BgOffer {

    /*
        {
          "id": 109,
          "company_id": 2,
          "offer_title": "B1G1",
          "offer_short_description": "B1G1 Free",
          "offer_description": "B1G1 Free"
        }
    */
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("company_id")
    @Expose
    var companyId: Int? = null

    @SerializedName("offer_title")
    @Expose
    var offerTitle: String? = null

    @SerializedName("offer_short_description")
    @Expose
    var offerShortDescription: String? = null

    @SerializedName("offer_description")
    @Expose
    var offerDescription: String? = null

    @SerializedName("offer_image")
    @Expose
    var offerImage: String? = null
}
