/*
 * Standard offer record as the server lists it, read by Gson. Unlike StandardOffer it has no bill
 * percentage and adds the company id, end time and category. Its created and updated timestamps
 * are nested objects rather than strings.
 */
package com.galmebex.merchant.dao.model.standard

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.merchant.dao.model.category.OfferCategory

class StdOfferDetail {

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

    @SerializedName("offer_image")
    @Expose
    var offerImage: String? = null

    @SerializedName("standard_type")
    @Expose
    var standardType: String? = null

    @SerializedName("end_datetime")
    @Expose
    var endDatetime: String? = null

    var expiryDate: String? = null

    @SerializedName("offer_eligibility")
    @Expose
    var offerEligibility: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    /**
     * An object with date, timezone_type and timezone keys, not a plain string.
     */
    @SerializedName("created_at")
    @Expose
    var createdAt: CreatedAt? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: UpdatedAt? = null

    @SerializedName("offer_category")
    @Expose
    var offerCategory: OfferCategory? = null
}
