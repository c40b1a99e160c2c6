/*
 * Gson model for an offer tag shaped like the sample JSON below. The nested Pivot object links one
 * tag to one offer. Both offer-id fields accept either bg_offer_id or standard_offer_id.
 */
package com.galmebex.merchant.dao.model.category

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferTag {
    /*
    "offer_tag_id": 1,
      "tag_icon": null,
      "name": "budget",
      "status": 1,
      "offer_category_id": null,
      "pivot": {
        "id": 561,
        "bg_offer_id": 125,
        "offer_tag_id": 1
      }
    */
    @SerializedName("offer_tag_id")
    @Expose
    var id: Int = 0

    @SerializedName("tag_icon")
    @Expose
    var tagIcon: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("status")
    @Expose
    var status: Int = 0

    /**
     * This is a primitive Int, so a JSON null, as in the sample, leaves the default 0.
     */
    @SerializedName("offer_category_id")
    @Expose
    var offerCategoryId: Int = 0

    /**
     * This is read only from a top-level key. In the sample, bg_offer_id sits inside pivot, so
     * this stays 0 and the id is found in pivot.offerId.
     */
    @SerializedName(value = "bg_offer_id", alternate = ["standard_offer_id"])
    @Expose
    var offerId: Int = 0

    @SerializedName("pivot")
    @Expose
    var pivot: Pivot? = null

    class Pivot {
        @SerializedName("id")
        @Expose
        var id: Int = 0

        @SerializedName(value = "bg_offer_id", alternate = ["standard_offer_id"])
        @Expose
        var offerId: Int = 0

        @SerializedName("offer_tag_id")
        @Expose
        var offerTagId: Int = 0
    }
}
