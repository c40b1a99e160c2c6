/*
 * Holds one redeem transaction's fields so they can travel between Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and CREATOR lets the platform rebuild instances from a Parcel.
 */
package com.galmebex.merchant.ui.transaction.redeem

import android.os.Parcel
import android.os.Parcelable

class RedeemTransactionDetail() : Parcelable {

    var id: Int? = null
    var dealType: Int? = null
    var standardType: String? = null
    var transactionNumber: String? = null
    var notes: String? = null
    var pointsBalance: Double? = null
    var qrCode: String? = null

    /**
     * Reads must follow the write order in writeToParcel, since swapping two lines shifts every
     * later value. The nullable Int and Double fields use readValue with a safe cast, so a null
     * written by writeValue comes back as null rather than 0.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        dealType = parcel.readValue(Int::class.java.classLoader) as? Int
        standardType = parcel.readString()
        transactionNumber = parcel.readString()
        notes = parcel.readString()
        pointsBalance = parcel.readValue(Double::class.java.classLoader) as? Double
        qrCode = parcel.readString()
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(dealType)
        parcel.writeString(standardType)
        parcel.writeString(transactionNumber)
        parcel.writeString(notes)
        parcel.writeValue(pointsBalance)
        parcel.writeString(qrCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR for Parcelable unmarshalling to find it.
     */
    companion object CREATOR : Parcelable.Creator<RedeemTransactionDetail> {
        override fun createFromParcel(parcel: Parcel): RedeemTransactionDetail {
            return RedeemTransactionDetail(parcel)
        }

        override fun newArray(size: Int): Array<RedeemTransactionDetail?> {
            return arrayOfNulls(size)
        }
    }

}
