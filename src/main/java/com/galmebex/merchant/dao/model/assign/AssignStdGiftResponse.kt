/*
 * Models a JSON reply with a success flag, a message and one nested data object, all filled by
 * Gson from the annotated keys. Data is a nested class rather than an inner one, so it has a plain
 * no-argument constructor and needs no enclosing response instance. Every property is nullable, so
 * missing keys leave fields null.
 */
package com.galmebex.merchant.dao.model.assign

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AssignStdGiftResponse {
    @SerializedName("response")
    @Expose
    var response: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    class Data {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("app_user_id")
        @Expose
        var appUserId: String? = null

        @SerializedName("standard_offer_id")
        @Expose
        var standardOfferId: Int? = null

        /**
         * Branch ids are Strings here, unlike issuedBranchId in AssignPointResponse.Data, which is
         * an Int.
         */
        @SerializedName("issued_branch_id")
        @Expose
        var issuedBranchId: String? = null

        @SerializedName("redeemed_branch_id")
        @Expose
        var redeemedBranchId: String? = null

        @SerializedName("offer_eligibility")
        @Expose
        var offerEligibility: String? = null

        /**
         * Date and time fields like this one are kept as raw strings, and this class does no
         * parsing or time zone handling.
         */
        @SerializedName("redemption_datetime")
        @Expose
        var redemptionDatetime: String? = null

        @SerializedName("gift_name")
        @Expose
        var giftName: String? = null

        @SerializedName("gift_image")
        @Expose
        var giftImage: String? = null

        @SerializedName("offer_description")
        @Expose
        var offerDescription: String? = null

        @SerializedName("gift_expiry_date")
        @Expose
        var giftExpiryDate: String? = null

        @SerializedName("gift_status")
        @Expose
        var giftStatus: String? = null

        @SerializedName("company_id")
        @Expose
        var companyId: Int? = null

        @SerializedName("created_by")
        @Expose
        var createdBy: Int? = null

        @SerializedName("created_at")
        @Expose
        var createdAt: String? = null

        @SerializedName("updated_by")
        @Expose
        var updatedBy: Int? = null

        @SerializedName("updated_at")
        @Expose
        var updatedAt: String? = null
    }
}
