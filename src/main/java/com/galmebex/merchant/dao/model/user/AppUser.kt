/*
 * Gson model for a user that can also be passed through an Intent or Bundle as a Parcelable, using
 * the CREATOR below.
 */
package com.galmebex.merchant.dao.model.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AppUser() : Parcelable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("first_name")
    @Expose
    var firstName: String? = null

    @SerializedName("last_name")
    @Expose
    var lastName: String? = null

    @SerializedName("galmebex_score")
    @Expose
    var galmebexScore: String? = null

    constructor(parcel: Parcel) : this() {
        // Reads must follow the order writeToParcel writes: id, first name, last name, score.
        // Changing one side alone shifts every later field.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        firstName = parcel.readString()
        lastName = parcel.readString()
        galmebexScore = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue, paired with readValue above, lets a null id come back as null, which
        // writeInt could not do.
        parcel.writeValue(id)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(galmebexScore)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AppUser> {
        override fun createFromParcel(parcel: Parcel): AppUser {
            return AppUser(parcel)
        }

        override fun newArray(size: Int): Array<AppUser?> {
            return arrayOfNulls(size)
        }
    }
}
