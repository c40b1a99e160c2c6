/*
 * Request body for updating a gift's redemption. Gson serializes it through its annotated keys,
 * and it is Parcelable so it can travel between Android components. The parcel constructor reads
 * fields in exactly the order writeToParcel writes them.
 */
package com.galmebex.merchant.dao.model.bg

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateBgGiftRequest() : Parcelable {

    @SerializedName("redeemed_branch_id")
    @Expose
    var redeemedBranchId: Int? = null

    @SerializedName("gift_status")
    @Expose
    var giftStatus: String? = null

    @SerializedName("redemption_status")
    @Expose
    var redemptionStatus: String? = null

    @SerializedName("bg_gift_id")
    @Expose
    var bgGiftId: Int? = null

    @SerializedName("pos_discount_code")
    @Expose
    var posDiscountCode: String? = null

    @SerializedName("company_remarks")
    @Expose
    var companyRemarks: String? = null


    constructor(parcel: Parcel) : this() {
        // readValue pairs with writeValue, so a null Int survives the round trip, and as? Int
        // turns a null slot into null.
        redeemedBranchId = parcel.readValue(Int::class.java.classLoader) as? Int
        giftStatus = parcel.readString()
        redemptionStatus = parcel.readString()
        bgGiftId = parcel.readValue(Int::class.java.classLoader) as? Int
        posDiscountCode = parcel.readString()
        companyRemarks = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Order here must match the parcel constructor; swapping two lines would put one field's
        // value into another.
        parcel.writeValue(redeemedBranchId)
        parcel.writeString(giftStatus)
        parcel.writeString(redemptionStatus)
        parcel.writeValue(bgGiftId)
        parcel.writeString(posDiscountCode)
        parcel.writeString(companyRemarks)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field Android looks up to
     * rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<UpdateBgGiftRequest> {
        override fun createFromParcel(parcel: Parcel): UpdateBgGiftRequest {
            return UpdateBgGiftRequest(parcel)
        }

        override fun newArray(size: Int): Array<UpdateBgGiftRequest?> {
            return arrayOfNulls(size)
        }
    }
}
