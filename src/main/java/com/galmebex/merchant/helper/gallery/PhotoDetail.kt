/*
 * Parcelable holder of a photo's id, title and image URL, so photos can be passed in an Intent or
 * Bundle.
 */
package com.galmebex.merchant.helper.gallery

import android.os.Parcel
import android.os.Parcelable

class PhotoDetail(var id: Int?, var title: String?, var imageUrl: String?) : Parcelable {

    /**
     * Reads in the order writeToParcel writes: id, title, image URL. readValue returns a null id
     * as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(title)
        parcel.writeString(imageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PhotoDetail> {
        override fun createFromParcel(parcel: Parcel): PhotoDetail {
            return PhotoDetail(parcel)
        }

        override fun newArray(size: Int): Array<PhotoDetail?> {
            return arrayOfNulls(size)
        }
    }
}
