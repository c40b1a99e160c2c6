/*
 * Holds one heart record from the server. Gson fills it from JSON keys, and it moves between
 * Android components as a Parcelable. The parcel constructor reads values in exactly the order
 * writeToParcel writes them, and CREATOR hands that constructor to the platform. Only some fields
 * travel through a parcel, so a copy rebuilt from one lacks data that the Gson-filled original
 * had.
 */
package com.galmebex.merchant.dao.model.heart

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.merchant.dao.model.user.AppUser

class HeartDetail() : Parcelable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("company_id")
    @Expose
    var companyId: Int? = null

    @SerializedName("bg_offer_id")
    @Expose
    var bgOfferId: Int? = null

    @SerializedName("created_by_branch_id")
    @Expose
    var createdByBranchId: Int? = null

    @SerializedName("issue_date")
    @Expose
    var issueDate: String? = null

    @SerializedName("heart_source")
    @Expose
    var heartSource: String? = null

    @SerializedName("heart_status")
    @Expose
    var heartStatus: String? = null

    @SerializedName("confirmed_status")
    @Expose
    var confirmedStatus: Int? = null

    @SerializedName("matured")
    @Expose
    var matured: Int? = null

    @SerializedName("app_user_id")
    @Expose
    var appUserId: Int? = null

    /**
     * This is typed Any, so Gson fills it with whatever JSON type arrives; a JSON number comes in
     * as a Double. It is not written to the parcel.
     */
    @SerializedName("updated_by_branch_id")
    @Expose
    var updatedByBranchId: Any? = null

    @SerializedName("branch_note")
    @Expose
    var branchNote: String? = null

    @SerializedName("transaction_no")
    @Expose
    var transactionNo: String? = null

    @SerializedName("deleted_at")
    @Expose
    var deletedAt: Any? = null

    @SerializedName("created_by")
    @Expose
    var createdBy: Int? = null

    @SerializedName("updated_by")
    @Expose
    var updatedBy: Int? = null

    @SerializedName("deleted_by")
    @Expose
    var deletedBy: Any? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    var updatedDateTime: String? = null
    /**
     * Unlike updatedDateTime, this one is carried through the parcel.
     */
    var issuedDateTime: String? = null

    @SerializedName("prepared_point_id")
    @Expose
    var preparedPointId: Any? = null

    /**
     * appUser, bgOffer and heartGifts are not parceled, so they come back null after a parcel
     * round trip.
     */
    @SerializedName("app_user")
    @Expose
    var appUser: AppUser? = null

    @SerializedName("bg_offer")
    @Expose
    var bgOffer: BgOffer? = null

    @SerializedName("heart_gifts")
    @Expose
    var heartGifts: List<HeartGift>? = null

    /**
     * It is parceled as a plain string, last in the order.
     */
    var giftIds: String? = null

    constructor(parcel: Parcel) : this() {
        // writeValue(null) stores a null marker, so readValue returns null and the safe cast keeps
        // the field null instead of throwing.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        companyId = parcel.readValue(Int::class.java.classLoader) as? Int
        bgOfferId = parcel.readValue(Int::class.java.classLoader) as? Int
        createdByBranchId = parcel.readValue(Int::class.java.classLoader) as? Int
        issueDate = parcel.readString()
        heartSource = parcel.readString()
        heartStatus = parcel.readString()
        confirmedStatus = parcel.readValue(Int::class.java.classLoader) as? Int
        matured = parcel.readValue(Int::class.java.classLoader) as? Int
        appUserId = parcel.readValue(Int::class.java.classLoader) as? Int
        branchNote = parcel.readString()
        transactionNo = parcel.readString()
        createdBy = parcel.readValue(Int::class.java.classLoader) as? Int
        updatedBy = parcel.readValue(Int::class.java.classLoader) as? Int
        createdAt = parcel.readString()
        updatedAt = parcel.readString()
        issuedDateTime = parcel.readString()
        giftIds = parcel.readString()
    }

    /**
     * The order here must match the parcel constructor field for field. Inserting, removing or
     * reordering on one side alone shifts every later read onto the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(companyId)
        parcel.writeValue(bgOfferId)
        parcel.writeValue(createdByBranchId)
        parcel.writeString(issueDate)
        parcel.writeString(heartSource)
        parcel.writeString(heartStatus)
        parcel.writeValue(confirmedStatus)
        parcel.writeValue(matured)
        parcel.writeValue(appUserId)
        parcel.writeString(branchNote)
        parcel.writeString(transactionNo)
        parcel.writeValue(createdBy)
        parcel.writeValue(updatedBy)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeString(issuedDateTime)
        parcel.writeString(giftIds)
    }

    /**
     * It returns 0 because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that the platform finds it as the static CREATOR field
     * when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<HeartDetail> {
        override fun createFromParcel(parcel: Parcel): HeartDetail {
            return HeartDetail(parcel)
        }

        /**
         * It returns an array of the given size with every slot null, used when the platform
         * unparcels typed arrays.
         */
        override fun newArray(size: Int): Array<HeartDetail?> {
            return arrayOfNulls(size)
        }
    }
}
