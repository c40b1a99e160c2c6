/*
 * Request body for updating a standard gift, sent as JSON by Gson and also passable between
 * components as a Parcelable. The Parcel constructor and writeToParcel move the six fields in one
 * shared order. The two Int ids go through readValue and writeValue so null ids survive, and the
 * four strings go through readString and writeString. CREATOR rebuilds the object on the receiving
 * side.
 */
package com.galmebex.merchant.dao.model.standard

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateStdGiftRequest() : Parcelable {

    @SerializedName("redeemed_branch_id")
    @Expose
    var redeemedBranchId: Int? = null

    @SerializedName("gift_status")
    @Expose
    var giftStatus: String? = null

    @SerializedName("redemption_status")
    @Expose
    var redemptionStatus: String? = null

    @SerializedName("standard_gift_id")
    @Expose
    var standardGiftId: Int? = null

    @SerializedName("pos_discount_code")
    @Expose
    var posDiscountCode: String? = null

    @SerializedName("company_remarks")
    @Expose
    var companyRemarks: String? = null

    /**
     * Reads in the exact order writeToParcel writes; standardGiftId, fourth, must sit at the same
     * position on both sides.
     */
    constructor(parcel: Parcel) : this() {
        redeemedBranchId = parcel.readValue(Int::class.java.classLoader) as? Int
        giftStatus = parcel.readString()
        redemptionStatus = parcel.readString()
        standardGiftId = parcel.readValue(Int::class.java.classLoader) as? Int
        posDiscountCode = parcel.readString()
        companyRemarks = parcel.readString()
    }

    /**
     * Same order as the Parcel constructor; a mismatch could put values in the wrong fields or
     * make the read fail.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(redeemedBranchId)
        parcel.writeString(giftStatus)
        parcel.writeString(redemptionStatus)
        parcel.writeValue(standardGiftId)
        parcel.writeString(posDiscountCode)
        parcel.writeString(companyRemarks)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UpdateStdGiftRequest> {
        override fun createFromParcel(parcel: Parcel): UpdateStdGiftRequest {
            return UpdateStdGiftRequest(parcel)
        }

        override fun newArray(size: Int): Array<UpdateStdGiftRequest?> {
            return arrayOfNulls(size)
        }
    }
}
