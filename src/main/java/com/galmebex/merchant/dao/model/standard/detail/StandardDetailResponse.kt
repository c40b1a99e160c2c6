/*
 * Holds the JSON reply for one standard offer's detail. Gson maps it through the @SerializedName
 * keys into a status code, a gift list and a nested Data record. Data carries the offer's texts,
 * image links, start and end times as raw strings, and the linked company, categories, branches,
 * pictures and tags. Each of these is left null when its key is absent.
 */
package com.galmebex.merchant.dao.model.standard.detail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.merchant.dao.model.bg.detail.OfferBranch
import com.galmebex.merchant.dao.model.bg.detail.OfferPicture
import com.galmebex.merchant.dao.model.bg.detail.RedemptionBranch
import com.galmebex.merchant.dao.model.category.OfferCategory
import com.galmebex.merchant.dao.model.category.OfferTag
import com.galmebex.merchant.dao.model.company.Company

class StandardDetailResponse {

    @SerializedName("data")
    @Expose
    var data: Data? = null

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    /**
     * Declared as List<Any>, so Gson fills it with its generic maps, lists, strings, numbers or
     * booleans rather than typed objects, and readers must cast each element.
     */
    @SerializedName("user_gifts")
    @Expose
    var userGifts: List<Any>? = null

    /**
     * An inner class, so each Data instance holds a reference to an enclosing
     * StandardDetailResponse.
     */
    inner class Data {

        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("company_id")
        @Expose
        var companyId: Int? = null

        @SerializedName("offer_category_id")
        @Expose
        var offerCategoryId: Int? = null

        @SerializedName("offer_title")
        @Expose
        var offerTitle: String? = null

        @SerializedName("offer_short_description")
        @Expose
        var offerShortDescription: String? = null

        @SerializedName("offer_description")
        @Expose
        var offerDescription: String? = null

        @SerializedName("offer_eligibility")
        @Expose
        var offerEligibility: String? = null

        @SerializedName("terms_conditions")
        @Expose
        var termsConditions: String? = null

        @SerializedName("offer_image")
        @Expose
        var offerImage: String? = null

        @SerializedName("start_datetime")
        @Expose
        var startDatetime: String? = null

        @SerializedName("end_datetime")
        @Expose
        var endDatetime: String? = null

        @SerializedName("status")
        @Expose
        var status: String? = null

        @SerializedName("gift_name")
        @Expose
        var giftName: String? = null

        /**
         * Gift validity arrives as a string, not a number, so callers must parse it before any day
         * arithmetic.
         */
        @SerializedName("gift_validity_days")
        @Expose
        var giftValidityDays: String? = null

        @SerializedName("gift_image")
        @Expose
        var giftImage: String? = null

        @SerializedName("company")
        @Expose
        var company: Company? = null

        @SerializedName("offer_category")
        @Expose
        var offerCategory: OfferCategory? = null

        @SerializedName("standard_offer_branches")
        @Expose
        var standardOfferBranches: List<OfferBranch>? = null

        /**
         * The Kotlin name drops the standard_ prefix of its JSON key; the key, not the property
         * name, is what must match the server.
         */
        @SerializedName("standard_offer_redemption_branches")
        @Expose
        var offerRedemptionBranches: List<RedemptionBranch>? = null

        @SerializedName("standard_offer_categories")
        @Expose
        var standardOfferCategories: List<OfferCategory>? = null

        @SerializedName("standard_offer_pictures")
        @Expose
        var standardOfferPictures: List<OfferPicture>? = null

        @SerializedName("standard_offer_tags")
        @Expose
        var tags: List<OfferTag>? = null
    }
}
