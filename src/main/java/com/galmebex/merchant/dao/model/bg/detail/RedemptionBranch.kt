/*
 * Models a branch where an offer can be redeemed; Gson parses it from JSON, and it is passed
 * between Android components as a Parcelable. The Parcel constructor reads fields in exactly the
 * order that writeToParcel writes them, and the CREATOR companion hands each parcel to that
 * constructor, so both sequences must change together. createdAt, updatedAt and offerBranchPivot
 * are not parceled and are null after a round trip.
 */
package com.galmebex.merchant.dao.model.bg.detail

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RedemptionBranch : Parcelable {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("company_id")
    @Expose
    var companyId: Int? = null

    @SerializedName("branch_name")
    @Expose
    var branchName: String? = null

    @SerializedName("branch_description")
    @Expose
    var branchDescription: String? = null

    @SerializedName("branch_location")
    @Expose
    var branchLocation: String? = null

    @SerializedName("map_latitude")
    @Expose
    var mapLatitude: Double? = null

    @SerializedName("map_longitude")
    @Expose
    var mapLongitude: Double? = null

    @SerializedName("branch_phone")
    @Expose
    var branchPhone: String? = null

    @SerializedName("contact_salutation")
    @Expose
    var contactSalutation: String? = null

    @SerializedName("contact_name")
    @Expose
    var contactName: String? = null

    @SerializedName("contact_title")
    @Expose
    var contactTitle: String? = null

    @SerializedName("contact_email")
    @Expose
    var contactEmail: String? = null

    @SerializedName("contact_mobile")
    @Expose
    var contactMobile: String? = null

    @SerializedName("username")
    @Expose
    var username: String? = null

    @SerializedName("active")
    @Expose
    var active: Int? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: Any? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: Any? = null

    @SerializedName("pivot")
    @Expose
    var offerBranchPivot: OfferBranchPivot? = null
    /**
     * distanceKm and distance have no SerializedName or Expose, so a Gson instance that skips
     * unexposed fields never sets them; both are still carried through the parcel.
     */
    var distanceKm: String? = null
    var distance: Double? = null

    class Pivot {
        @SerializedName("bg_offer_id")
        @Expose
        var bgOfferId: Int? = null

        @SerializedName("branch_id")
        @Expose
        var branchId: Int? = null
    }

    /**
     * The no-arg constructor lets Gson build the object with the property initializers run, and
     * the Parcel constructor delegates to it.
     */
    constructor() {}
    constructor(`in`: Parcel) : this() {
        // Nullable numbers go through writeValue, which stores a type tag, so a null comes back as
        // null; the safe cast as? also yields null if the value read has another type.
        id = `in`.readValue(Int::class.java.classLoader) as? Int
        companyId = `in`.readValue(Int::class.java.classLoader) as? Int
        // readString restores null when writeString was given null.
        branchName = `in`.readString()
        branchDescription = `in`.readString()
        branchLocation = `in`.readString()
        mapLatitude = `in`.readValue(Double::class.java.classLoader) as? Double
        mapLongitude = `in`.readValue(Double::class.java.classLoader) as? Double
        branchPhone = `in`.readString()
        contactSalutation = `in`.readString()
        contactName = `in`.readString()
        contactTitle = `in`.readString()
        contactEmail = `in`.readString()
        contactMobile = `in`.readString()
        username = `in`.readString()
        active = `in`.readValue(Int::class.java.classLoader) as? Int
        status = `in`.readString()
        distanceKm = `in`.readString()
        distance = `in`.readValue(Double::class.java.classLoader) as? Double
    }

    /**
     * Writes must stay in the same order as the reads in the Parcel constructor; adding a field to
     * one side only would shift every later read onto the wrong field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeValue(companyId)
        dest.writeString(branchName)
        dest.writeString(branchDescription)
        dest.writeString(branchLocation)
        dest.writeValue(mapLatitude)
        dest.writeValue(mapLongitude)
        dest.writeString(branchPhone)
        dest.writeString(contactSalutation)
        dest.writeString(contactName)
        dest.writeString(contactTitle)
        dest.writeString(contactEmail)
        dest.writeString(contactMobile)
        dest.writeString(username)
        dest.writeValue(active)
        dest.writeString(status)
        dest.writeString(distanceKm)
        dest.writeValue(distance)
    }

    /**
     * 0 means the parceled content holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up a static field named CREATOR on Parcelable classes, and a named companion
     * object compiles to a static field of that name.
     */
    companion object CREATOR : Parcelable.Creator<RedemptionBranch> {
        override fun createFromParcel(parcel: Parcel): RedemptionBranch {
            return RedemptionBranch(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, for the framework to populate.
         */
        override fun newArray(size: Int): Array<RedemptionBranch?> {
            return arrayOfNulls(size)
        }
    }
}
