/*
 * Gson-mapped gift update body whose five nullable fields can also travel in an Android Parcel.
 * The no-argument constructor leaves every field null, and the parcel constructor chains to it and
 * then restores each field from the parcel.
 */
package com.galmebex.merchant.dao.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateGiftRequest() : Parcelable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("type")
    @Expose
    var type: String? = null

    @SerializedName("action")
    @Expose
    var action: String? = null

    @SerializedName("pos_discount_code")
    @Expose
    var posDiscountCode: String? = null

    @SerializedName("company_remarks")
    @Expose
    var companyRemarks: String? = null

    constructor(parcel: Parcel) : this() {
        // `readValue` returns null when a null id was written, which keeps null apart from zero;
        // the safe cast gives null for any value that is not an Int.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        type = parcel.readString()
        action = parcel.readString()
        posDiscountCode = parcel.readString()
        companyRemarks = parcel.readString()
    }

    /**
     * The write order must match the parcel constructor's reads field for field, or every later
     * string lands in the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(type)
        parcel.writeString(action)
        parcel.writeString(posDiscountCode)
        parcel.writeString(companyRemarks)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UpdateGiftRequest> {
        override fun createFromParcel(parcel: Parcel): UpdateGiftRequest {
            return UpdateGiftRequest(parcel)
        }

        override fun newArray(size: Int): Array<UpdateGiftRequest?> {
            return arrayOfNulls(size)
        }
    }
}
