/*
 * Holds one gift record read by Gson from the JSON keys named in @SerializedName, and passes it
 * between Android components as a Parcelable. The parcel constructor rebuilds the object by
 * reading fields in exactly the order writeToParcel writes them, so the two lists must always
 * change together. Nested AppUser and BgOffer objects travel as their own Parcelables. The
 * trailing unannotated fields hold display values and are carried at the end of the parcel.
 */
package com.galmebex.merchant.dao.model.bg.gift

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.merchant.dao.model.company.Company
import com.galmebex.merchant.dao.model.user.AppUser

/**
 * The empty primary constructor leaves every field null, except statusColor, which starts
 * transparent. It gives Gson a no-argument constructor and gives the parcel constructor its
 * starting state.
 */
class BgGiftDetail() :Parcelable{
    @Expose
    @SerializedName("id")
    var id: Int? = null
    @Expose
    @SerializedName("company_id")
    var companyId: Int? = null
    @Expose
    @SerializedName("bg_offer_id")
    var bgOfferId: Int? = null


    @Expose
    @SerializedName("redeemed_branch_id")
    var redeemedBranchId: Int? = null
    @Expose
    @SerializedName("issued_branch_id")
    var issuedBranchId: Int? = null
    @Expose
    @SerializedName("app_user_id")
    var appUserId: Int? = null
    @Expose
    @SerializedName("gift_expiry_date")
    var giftExpiryDate: String? = null

    @Expose
    @SerializedName("company")
    var company: Company? = null

    @Expose
    @SerializedName("company_remarks")
    var companyRemarks: String? = null

    @Expose
    @SerializedName("offer_description")
    var offerDescription: String? = null

    @Expose
    @SerializedName("offer_eligibility")
    var offerEligibility: String? = null

    @Expose
    @SerializedName("terms_conditions")
    var termsConditions: String? = null

    @Expose
    @SerializedName("offer_image")
    var offerImage: String? = null

    @Expose
    @SerializedName("pos_discount_code")
    var posDiscountCode: String? = null


    @Expose
    @SerializedName("gift_name")
    var giftName: String? = null

    @Expose
    @SerializedName("gift_image")
    var giftImage: String? = null




    @Expose
    @SerializedName("redemption_datetime")
    var redemptionDatetime: String? = null


    @Expose
    @SerializedName("gift_status")
    var giftStatus: String? = null

    @Expose
    @SerializedName("source")
    var source: String? = null
    @Expose
    @SerializedName("created_at")
    var createdAt: String? = null
    @Expose
    @SerializedName("updated_at")
    var updatedAt: String? = null
    @Expose
    @SerializedName("app_user")
    var appUser: AppUser? = null

    @Expose
    @SerializedName("bg_offer")
    var bgOffer: BgOffer? = null
    /**
     * Unlike the fields above, these four have no Gson annotations, but they are still written at
     * the tail of the parcel.
     */
    var statusDrawable: Int? = null
    var updatedDateTime: String? = null
    var expiredDateTime: String? = null
    /**
     * This field is non-null and defaults to the platform transparent color resource, so it is
     * parceled with writeInt rather than writeValue.
     */
    var statusColor:Int = android.R.color.transparent



    /**
     * Reads back what writeToParcel wrote, in the same order. The nullable Int fields use
     * readValue because writeValue stores a type tag ahead of the value, so a written null comes
     * back as null and as? Int keeps it null.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        companyId = parcel.readValue(Int::class.java.classLoader) as? Int
        bgOfferId = parcel.readValue(Int::class.java.classLoader) as? Int
        redeemedBranchId = parcel.readValue(Int::class.java.classLoader) as? Int
        issuedBranchId = parcel.readValue(Int::class.java.classLoader) as? Int
        appUserId = parcel.readValue(Int::class.java.classLoader) as? Int
        giftExpiryDate = parcel.readString()
        companyRemarks = parcel.readString()
        offerDescription = parcel.readString()
        offerEligibility = parcel.readString()
        termsConditions = parcel.readString()
        offerImage = parcel.readString()
        posDiscountCode = parcel.readString()
        giftName = parcel.readString()
        giftImage = parcel.readString()
        redemptionDatetime = parcel.readString()
        giftStatus = parcel.readString()
        source = parcel.readString()
        createdAt = parcel.readString()
        updatedAt = parcel.readString()
        // readParcelable needs the nested class's loader to find its CREATOR, and returns null
        // where null was written.
        appUser = parcel.readParcelable(AppUser::class.java.classLoader)
        bgOffer = parcel.readParcelable(BgOffer::class.java.classLoader)
        updatedDateTime = parcel.readString()
        expiredDateTime = parcel.readString()
        // readInt must come before readValue here, matching the write order. Swapping them would
        // read statusDrawable's tag as the color and misalign that value.
        statusColor = parcel.readInt()
        statusDrawable = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * The order here is the parcel layout: ids as tagged values, then strings, then nested
     * parcelables, then the display fields. Example: id 5 with a null companyId writes a tagged 5
     * and then a null tag, and the parcel constructor restores 5 and null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(companyId)
        parcel.writeValue(bgOfferId)
        parcel.writeValue(redeemedBranchId)
        parcel.writeValue(issuedBranchId)
        parcel.writeValue(appUserId)
        parcel.writeString(giftExpiryDate)
        parcel.writeString(companyRemarks)
        parcel.writeString(offerDescription)
        parcel.writeString(offerEligibility)
        parcel.writeString(termsConditions)
        parcel.writeString(offerImage)
        parcel.writeString(posDiscountCode)
        parcel.writeString(giftName)
        parcel.writeString(giftImage)
        parcel.writeString(redemptionDatetime)
        parcel.writeString(giftStatus)
        parcel.writeString(source)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeParcelable(appUser, flags)
        parcel.writeParcelable(bgOffer, flags)
        parcel.writeString(updatedDateTime)
        parcel.writeString(expiredDateTime)
        parcel.writeInt(statusColor)
        parcel.writeValue(statusDrawable)
    }

    /**
     * Returns 0, meaning the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up to
     * rebuild a BgGiftDetail.
     */
    companion object CREATOR : Parcelable.Creator<BgGiftDetail> {
        override fun createFromParcel(parcel: Parcel): BgGiftDetail {
            return BgGiftDetail(parcel)
        }

        /**
         * Returns size empty slots, so newArray(3) gives three nulls for Parcel to fill when it
         * reads arrays.
         */
        override fun newArray(size: Int): Array<BgGiftDetail?> {
            return arrayOfNulls(size)
        }
    }
}
