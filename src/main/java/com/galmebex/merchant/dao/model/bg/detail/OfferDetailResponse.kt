/*
 * Models the JSON body of an offer detail reply for Gson: an outer wrapper with a status code and
 * a nested Data object that holds the offer's text, dates, share settings, images, branches, tags
 * and company. Gson fills each field from the key named in its SerializedName, and Expose marks it
 * for serializers set to require that mark. Most fields are nullable and stay null when their key
 * is absent. The share counts default to 0, and the getter for the branch list turns null into an
 * empty list.
 */
package com.galmebex.merchant.dao.model.bg.detail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.merchant.dao.model.category.OfferCategory
import com.galmebex.merchant.dao.model.category.OfferTag
import com.galmebex.merchant.dao.model.company.Company

class OfferDetailResponse {
    @SerializedName("data")
    @Expose
    var data: Data? = null

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    /**
     * Offer payload. Parsing depends only on the key strings in the annotations, so renaming a
     * Kotlin property is harmless, but editing a key breaks that field.
     */
    class Data {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("offer_title")
        @Expose
        var offerTitle: String? = null

        @SerializedName("offer_description")
        @Expose
        var offerDescription: String? = null

        @SerializedName("offer_short_description")
        @Expose
        var offerShortDescription: String? = null

        @SerializedName("terms_conditions")
        @Expose
        var termsConditions: String? = null

        /**
         * Start and end datetimes are kept as the raw JSON strings, and nothing here parses them.
         */
        @SerializedName("start_datetime")
        @Expose
        var startDatetime: String? = null

        @SerializedName("end_datetime")
        @Expose
        var endDatetime: String? = null

        @SerializedName("company_id")
        @Expose
        var companyId: Int? = null

        @SerializedName("offer_category_id")
        @Expose
        var offerCategoryId: Int? = null

        @SerializedName("offer_image")
        @Expose
        var offerImage: String? = null

        @SerializedName("offer_get")
        @Expose
        var offerGet: Int? = null

        @SerializedName("offer_buy")
        @Expose
        var offerBuy: Int? = null

        @SerializedName("recommended")
        @Expose
        var recommended: Int? = null

        @SerializedName("status")
        @Expose
        var status: String? = null

        @SerializedName("gift_name")
        @Expose
        var giftName: String? = null

        @SerializedName("gift_image")
        @Expose
        var giftImage: String? = null

        /**
         * Typed Any?, so Gson stores whatever JSON type arrives, such as a String, Double, map or
         * list, and callers must check the type before use.
         */
        @SerializedName("pos_discount_code")
        @Expose
        var posDiscountCode: Any? = null

        @SerializedName("call_option")
        @Expose
        var callOption: Int? = null

        /**
         * The share settings here are non-null Int with a default of 0, so a missing key reads as
         * 0 rather than null; emailShare, by contrast, stays nullable.
         */
        @SerializedName("fb_share")
        @Expose
        var fbShare: Int = 0

        @SerializedName("fb_share_limit")
        @Expose
        var fbShareLimit: Int = 0

        @SerializedName("fb_share_hearts")
        @Expose
        var fbShareHearts: Int = 0

        @SerializedName("email_share")
        @Expose
        var emailShare: Int? = null

        @SerializedName("email_share_limit")
        @Expose
        var emailShareLimit: Int = 0

        @SerializedName("email_share_hearts")
        @Expose
        var emailShareHearts: Int = 0

        @SerializedName("email_share_expiry_days")
        @Expose
        var emailShareExpiryDays: String? = null

        @SerializedName("created_at")
        @Expose
        var createdAt: String? = null

        @SerializedName("updated_at")
        @Expose
        var updatedAt: String? = null

        @SerializedName("offer_category")
        @Expose
        var offerCategory: OfferCategory? = null

        @SerializedName("bg_offer_pictures")
        @Expose
        var bgOfferPictures: List<OfferPicture>? = null

        /**
         * Kept private so that reads go through getOfferBranches, which never returns null.
         */
        @SerializedName("bg_offer_branches")
        @Expose
        private var offerBranches: List<OfferBranch>? = null
        /**
         * Returns the parsed list, or a new empty list when the key was missing or null; for
         * example, a reply without bg_offer_branches gives size 0, so callers can loop without a
         * null check.
         */
        fun getOfferBranches(): List<OfferBranch> {
            return offerBranches ?: emptyList<OfferBranch>()
        }

        /**
         * Accepts null, which the getter then reports as an empty list.
         */
        fun setOfferBranches(offerBranches: List<OfferBranch>?) {
            this.offerBranches = offerBranches
        }

        /**
         * Unlike the branch list above, this list, bgOfferPictures and bgOfferTags have no
         * null-safe getter and are null when their keys are missing.
         */
        @SerializedName("bg_offer_redemption_branches")
        @Expose
        var offerRedemptionBranches: List<RedemptionBranch>? = null

        @SerializedName("bg_offer_tags")
        @Expose
        var bgOfferTags: List<OfferTag>? = null

        @SerializedName("company")
        @Expose
        var company: Company? = null
    }
}
