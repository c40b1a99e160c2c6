/*
 * Models a JSON reply holding a status code and two nested objects, data and points, which Gson
 * fills from the matching keys. Both nested types are inner classes, so each instance is tied to
 * an enclosing AssignPointResponse. Every property is nullable, so a key missing from the reply
 * leaves its field null.
 */
package com.galmebex.merchant.dao.model.assign

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AssignPointResponse {
    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    @SerializedName("data")
    @Expose
    var data: Data? = null

    @SerializedName("points")
    @Expose
    var points: Point? = null

    /**
     * Fields under the data key. standard_offer_id is read as a String here, while
     * AssignPointRequest sends it as an Int.
     */
    inner class Data {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("app_user_id")
        @Expose
        var appUserId: String? = null

        @SerializedName("standard_offer_id")
        @Expose
        var standardOfferId: String? = null

        @SerializedName("issued_branch_id")
        @Expose
        var issuedBranchId: Int? = null

        @SerializedName("gift_status")
        @Expose
        var giftStatus: String? = null

        /**
         * Balance is a Double, so fractional point values survive the parse.
         */
        @SerializedName("points_balance")
        @Expose
        var pointsBalance: Double? = null

        @SerializedName("created_by")
        @Expose
        var createdBy: Int? = null

        @SerializedName("company_id")
        @Expose
        var companyId: Int? = null

        @SerializedName("created_at")
        @Expose
        var createdAt: String? = null

        @SerializedName("updated_at")
        @Expose
        var updatedAt: String? = null
    }

    /**
     * Fields under the points key. bill_amount is a String here even though AssignPointRequest
     * sends it as a Double, so callers must parse it before doing arithmetic.
     */
    inner class Point {
        @SerializedName("company_id")
        @Expose
        var companyId: Int? = null

        @SerializedName("app_user_id")
        @Expose
        var appUserId: String? = null

        @SerializedName("points")
        @Expose
        var points: Double? = null

        @SerializedName("pos_discount_code")
        @Expose
        var posDiscountCode: String? = null

        @SerializedName("standard_offer_id")
        @Expose
        var standardOfferId: String? = null

        @SerializedName("company_remarks")
        @Expose
        var companyRemarks: String? = null

        @SerializedName("bill_amount")
        @Expose
        var billAmount: String? = null

        @SerializedName("created_by_branch")
        @Expose
        var createdByBranch: Int? = null

        @SerializedName("created_by")
        @Expose
        var createdBy: Int? = null

        @SerializedName("updated_at")
        @Expose
        var updatedAt: String? = null

        @SerializedName("created_at")
        @Expose
        var createdAt: String? = null

        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("standard_gift_id")
        @Expose
        var standardGiftId: Int? = null
    }
}
