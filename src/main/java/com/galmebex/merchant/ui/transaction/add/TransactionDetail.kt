/*
 * Holds the details of one transaction in nullable fields and makes them Parcelable, so they can
 * be passed through an Intent or Bundle. The parcel constructor must read the fields in exactly
 * the order writeToParcel writes them.
 */
package com.galmebex.merchant.ui.transaction.add

import android.os.Parcel
import android.os.Parcelable

class TransactionDetail() : Parcelable {
    var id: Int? = null
    var dealType: Int? = null
    var standardType: String? = null
    var qrCode: String? = null
    var transactionNumber: String? = null
    var notes: String? = null

    constructor(parcel: Parcel) : this() {
        // writeValue and readValue keep null for the Int? fields, and as? gives null if the stored
        // value is not an Int.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        dealType = parcel.readValue(Int::class.java.classLoader) as? Int
        standardType = parcel.readString()
        qrCode = parcel.readString()
        transactionNumber = parcel.readString()
        notes = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(dealType)
        // Keep this order (id, dealType, standardType, qrCode, transactionNumber, notes) in step
        // with the parcel constructor.
        parcel.writeString(standardType)
        parcel.writeString(qrCode)
        parcel.writeString(transactionNumber)
        parcel.writeString(notes)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion must be named CREATOR so the Parcelable framework can find it as a static
     * field.
     */
    companion object CREATOR : Parcelable.Creator<TransactionDetail> {
        override fun createFromParcel(parcel: Parcel): TransactionDetail {
            return TransactionDetail(parcel)
        }

        override fun newArray(size: Int): Array<TransactionDetail?> {
            return arrayOfNulls(size)
        }
    }
}
