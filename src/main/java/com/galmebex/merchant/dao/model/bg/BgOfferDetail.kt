/*
 * Gson model for one offer record, decoded from the JSON keys named in each annotation, with every
 * field nullable so absent keys leave null. Created and updated times arrive as nested objects,
 * each holding a date string, a timezone type number and a timezone name.
 */
package com.galmebex.merchant.dao.model.bg

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.merchant.dao.model.category.OfferCategory
import com.galmebex.merchant.dao.model.category.OfferTag

class BgOfferDetail {
    /**
     * Holds the created_at object; UpdatedAt below reads the same three keys.
     */
    inner class CreatedAt {
        @SerializedName("date")
        @Expose
        var date: String? = null

        @SerializedName("timezone_type")
        @Expose
        var timezoneType: Int? = null

        @SerializedName("timezone")
        @Expose
        var timezone: String? = null
    }


    inner class UpdatedAt {
        @SerializedName("date")
        @Expose
        var date: String? = null

        @SerializedName("timezone_type")
        @Expose
        var timezoneType: Int? = null

        @SerializedName("timezone")
        @Expose
        var timezone: String? = null
    }

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("offer_title")
    @Expose
    var offerTitle: String? = null

    @SerializedName("offer_short_description")
    @Expose
    var offerShortDescription: String? = null

    @SerializedName("offer_category")
    @Expose
    var offerCategory: OfferCategory? = null

    @SerializedName("offer_tags")
    @Expose
    var offerTags: List<OfferTag>? = null

    @SerializedName("offer_image")
    @Expose
    var offerImage: String? = null

    /**
     * offer_buy and offer_get are read as plain whole numbers; nothing in this class relates or
     * checks them.
     */
    @SerializedName("offer_buy")
    @Expose
    var offerBuy: Int? = null

    @SerializedName("offer_get")
    @Expose
    var offerGet: Int? = null

    @SerializedName("end_datetime")
    @Expose
    var endDatetime: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: CreatedAt? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: UpdatedAt? = null

    /**
     * Carries no Gson annotations, unlike the fields above, and nothing in this class fills it.
     */
    var expiryDate: String? = null
}
