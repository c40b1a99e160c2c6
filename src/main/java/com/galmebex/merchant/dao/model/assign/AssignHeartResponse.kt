/*
 * Carries a JSON reply that Gson fills, and can also be passed between Android components as a
 * Parcelable. The secondary constructor and writeToParcel must handle the four fields in the same
 * order, and CREATOR rebuilds instances through that constructor.
 */
package com.galmebex.merchant.dao.model.assign

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AssignHeartResponse() : Parcelable {
    @SerializedName("response")
    @Expose
    var response: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    @SerializedName("hearts_count")
    @Expose
    var heartsCount: Int? = null

    @SerializedName("heart_id")
    @Expose
    var heartId: Int? = null

    /**
     * Reads in the exact order writeToParcel wrote. readValue gives back null where a null was
     * written, and as? keeps that null in the field.
     */
    constructor(parcel: Parcel) : this() {
        response = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        message = parcel.readString()
        heartsCount = parcel.readValue(Int::class.java.classLoader) as? Int
        heartId = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(response)
        parcel.writeString(message)
        parcel.writeValue(heartsCount)
        parcel.writeValue(heartId)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AssignHeartResponse> {
        override fun createFromParcel(parcel: Parcel): AssignHeartResponse {
            return AssignHeartResponse(parcel)
        }

        override fun newArray(size: Int): Array<AssignHeartResponse?> {
            return arrayOfNulls(size)
        }
    }
}
