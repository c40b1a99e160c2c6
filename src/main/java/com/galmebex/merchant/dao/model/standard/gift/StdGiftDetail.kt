/*
 * Describes one issued gift as the server sends it, with ids, status strings and timestamps mapped
 * from JSON by Gson, plus display fields with no JSON key. It can travel between Android
 * components as a Parcelable. writeToParcel flattens the fields in a fixed sequence, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same sequence. The two must
 * change together, since values carry no names in a parcel.
 */
package com.galmebex.merchant.dao.model.standard.gift

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.merchant.dao.model.company.Company
import com.galmebex.merchant.dao.model.standard.StandardOffer
import com.galmebex.merchant.dao.model.user.AppUser

class StdGiftDetail() : Parcelable{

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("company_id")
    @Expose
    var companyId: Int? = null

    @SerializedName("standard_offer_id")
    @Expose
    var standardOfferId: Int? = null

    @SerializedName("redeemed_branch_id")
    @Expose
    var redeemedBranchId: Int? = null

    @SerializedName("issued_branch_id")
    @Expose
    var issuedBranchId: Int? = null

    @SerializedName("app_user_id")
    @Expose
    var appUserId: Int? = null

    @SerializedName("gift_expiry_date")
    @Expose
    var giftExpiryDate: String? = null

    @SerializedName("company_remarks")
    @Expose
    var companyRemarks: String? = null

    /**
     * The JSON key is points_balance while the property is pointBalance; the key governs parsing.
     */
    @SerializedName("points_balance")
    @Expose
    var pointBalance: String? = null

    @SerializedName("offer_eligibility")
    @Expose
    var offerEligibility: String? = null

    @SerializedName("terms_conditions")
    @Expose
    var termsConditions: String? = null

    @SerializedName("pos_discount_code")
    @Expose
    var posDiscountCode: String? = null

    @SerializedName("redemption_datetime")
    @Expose
    var redemptionDatetime: String? = null

    @SerializedName("gift_status")
    @Expose
    var giftStatus: String? = null

    @SerializedName("source")
    @Expose
    var source: String? = null

    @SerializedName("redemption_status")
    @Expose
    var redemptionStatus: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("company")
    @Expose
    var company: Company? = null

    @SerializedName("standard_offer")
    @Expose
    var standardOffer: StandardOffer? = null

    @SerializedName("app_user")
    @Expose
    var appUser: AppUser? = null

    var expiredDateTime: String? = null
    var redeemedDateTime: String? = null
    var updatedDateTime: String? = null
    /**
     * Holds a color resource ID, not a color value, and defaults to the platform's transparent
     * color resource.
     */
    var statusColor: Int =  android.R.color.transparent
    var statusDrawable: Int? = null

    /**
     * Every read must match writeToParcel in position and kind: writeValue pairs with readValue,
     * writeString with readString, and writeInt with readInt. One step out of order shifts all
     * later fields.
     */
    constructor(parcel: Parcel) : this() {
        // readValue restores a null written by writeValue, and the safe cast as? Int gives null
        // instead of throwing if the slot holds another type.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        companyId = parcel.readValue(Int::class.java.classLoader) as? Int
        standardOfferId = parcel.readValue(Int::class.java.classLoader) as? Int
        redeemedBranchId = parcel.readValue(Int::class.java.classLoader) as? Int
        issuedBranchId = parcel.readValue(Int::class.java.classLoader) as? Int
        appUserId = parcel.readValue(Int::class.java.classLoader) as? Int
        giftExpiryDate = parcel.readString()
        companyRemarks = parcel.readString()
        pointBalance = parcel.readString()
        offerEligibility = parcel.readString()
        termsConditions = parcel.readString()
        posDiscountCode = parcel.readString()
        redemptionDatetime = parcel.readString()
        giftStatus = parcel.readString()
        source = parcel.readString()
        redemptionStatus = parcel.readString()
        createdAt = parcel.readString()
        updatedAt = parcel.readString()
        // readParcelable gives back null where null was written; the class loader lets the nested
        // type be found.
        standardOffer = parcel.readParcelable(StandardOffer::class.java.classLoader)
        appUser = parcel.readParcelable(AppUser::class.java.classLoader)
        expiredDateTime = parcel.readString()
        redeemedDateTime = parcel.readString()
        updatedDateTime = parcel.readString()
        // statusColor is a non-null Int, so it uses the plain readInt/writeInt pair instead of the
        // value form.
        statusColor = parcel.readInt()
        statusDrawable = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(companyId)
        parcel.writeValue(standardOfferId)
        parcel.writeValue(redeemedBranchId)
        parcel.writeValue(issuedBranchId)
        parcel.writeValue(appUserId)
        parcel.writeString(giftExpiryDate)
        parcel.writeString(companyRemarks)
        parcel.writeString(pointBalance)
        parcel.writeString(offerEligibility)
        parcel.writeString(termsConditions)
        parcel.writeString(posDiscountCode)
        parcel.writeString(redemptionDatetime)
        parcel.writeString(giftStatus)
        parcel.writeString(source)
        parcel.writeString(redemptionStatus)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeParcelable(standardOffer, flags)
        parcel.writeParcelable(appUser, flags)
        parcel.writeString(expiredDateTime)
        parcel.writeString(redeemedDateTime)
        parcel.writeString(updatedDateTime)
        parcel.writeInt(statusColor)
        parcel.writeValue(statusDrawable)
    }

    /**
     * Zero says the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds a Parcelable's factory through a static field named CREATOR; naming the
     * companion CREATOR makes Kotlin emit that field.
     */
    companion object CREATOR : Parcelable.Creator<StdGiftDetail> {
        override fun createFromParcel(parcel: Parcel): StdGiftDetail {
            return StdGiftDetail(parcel)
        }

        override fun newArray(size: Int): Array<StdGiftDetail?> {
            return arrayOfNulls(size)
        }
    }
}
