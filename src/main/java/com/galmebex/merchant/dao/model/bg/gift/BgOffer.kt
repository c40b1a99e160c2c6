/*
 * Holds an offer's id, name, title and image as Gson reads them, and parcels them so BgGiftDetail
 * can nest an offer with writeParcelable. The parcel constructor reads id as a tagged value, so a
 * null id survives, then reads the three strings in writeToParcel's order, so the two must stay
 * aligned.
 */
package com.galmebex.merchant.dao.model.bg.gift

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BgOffer() : Parcelable {
    @Expose
    @SerializedName("id")
    var id: Int? = null
    @Expose
    @SerializedName("offer_name")
    var offerName: String? = null
    @Expose
    @SerializedName("offer_title")
    var offerTitle: String? = null
    @Expose
    @SerializedName("offer_image")
    var offerImage: String? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        offerName = parcel.readString()
        offerTitle = parcel.readString()
        offerImage = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(offerName)
        parcel.writeString(offerTitle)
        parcel.writeString(offerImage)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This CREATOR is what BgGiftDetail's readParcelable resolves through BgOffer's class loader.
     */
    companion object CREATOR : Parcelable.Creator<BgOffer> {
        override fun createFromParcel(parcel: Parcel): BgOffer {
            return BgOffer(parcel)
        }

        override fun newArray(size: Int): Array<BgOffer?> {
            return arrayOfNulls(size)
        }
    }
}
