/*
 * Standard offer that Gson reads from JSON and that can be passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel move all eight fields in one matching
 * order. id goes through readValue and writeValue so a null id survives, and the seven strings go
 * through readString and writeString. CREATOR rebuilds instances on the receiving side.
 */
package com.galmebex.merchant.dao.model.standard

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StandardOffer() : Parcelable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("offer_title")
    @Expose
    var offerTitle: String? = null

    @SerializedName("offer_short_description")
    @Expose
    var offerShortDescription: String? = null

    @SerializedName("offer_image")
    @Expose
    var offerImage: String? = null

    @SerializedName("standard_type")
    @Expose
    var standardType: String? = null

    @SerializedName("bill_percentage")
    @Expose
    var billPercentage: String? = null

    @SerializedName("offer_eligibility")
    @Expose
    var offerEligibility: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    /**
     * Must read in writeToParcel's order; swapping two string reads would put values in the wrong
     * fields, since nothing in the parcel tags them.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        offerTitle = parcel.readString()
        offerShortDescription = parcel.readString()
        offerImage = parcel.readString()
        standardType = parcel.readString()
        billPercentage = parcel.readString()
        offerEligibility = parcel.readString()
        status = parcel.readString()
    }

    /**
     * A new field has to be added at the same position here and in the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(offerTitle)
        parcel.writeString(offerShortDescription)
        parcel.writeString(offerImage)
        parcel.writeString(standardType)
        parcel.writeString(billPercentage)
        parcel.writeString(offerEligibility)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android can find it when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<StandardOffer> {
        override fun createFromParcel(parcel: Parcel): StandardOffer {
            return StandardOffer(parcel)
        }

        override fun newArray(size: Int): Array<StandardOffer?> {
            return arrayOfNulls(size)
        }
    }
}
