/*
 * Gson model for a branch attached to an offer, with contact, location and status fields plus the
 * pivot row linking it to that offer. distance and distanceKm carry no JSON annotations and are
 * read by sortByDistance, which reorders a caller's list in place by distance.
 */
package com.galmebex.merchant.dao.model.bg.detail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferBranch {
    /**
     * Zero or negative counts as unknown when sorting.
     */
    var distance: Double? = null
    var distanceKm: String? = null


    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("username")
    @Expose
    var username: String? = null

    @SerializedName("password")
    @Expose
    var password: String? = null

    @SerializedName("branch_name")
    @Expose
    var branchName: String? = null

    @SerializedName("branch_phone")
    @Expose
    var branchPhone: String? = null

    @SerializedName("branch_location")
    @Expose
    var branchLocation: String? = null

    @SerializedName("map_latitude")
    @Expose
    var mapLatitude: Double? = null

    @SerializedName("map_longitude")
    @Expose
    var mapLongitude: Double? = null

    @SerializedName("contact_mobile")
    @Expose
    var contactMobile: String? = null

    @SerializedName("contact_title")
    @Expose
    var contactTitle: String? = null

    @SerializedName("contact_salutation")
    @Expose
    var contactSalutation: String? = null

    @SerializedName("contact_name")
    @Expose
    var contactName: String? = null

    @SerializedName("contact_email")
    @Expose
    var contactEmail: String? = null

    @SerializedName("company_id")
    @Expose
    var companyId: Int? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("branch_description")
    @Expose
    var branchDescription: String? = null

    @SerializedName("pivot")
    @Expose
    var offerBranchPivot: OfferBranchPivot? = null

    companion object {
        @JvmStatic
        fun sortByDistance(branches: MutableList<OfferBranch>) {
            // sortWith on a MutableList is stable, so branches with equal or unknown distance keep
            // their input order.
            branches.sortWith(Comparator { branch1, branch2 ->
                val distance1 = branch1.distance
                val distance2 = branch2.distance

                // A missing or non-positive distance sorts after every known distance
                when {
                    // Example: 3.0, null, 1.5, 0.0 sorts to 1.5, 3.0, null, 0.0, because the two
                    // unknowns return 0 against each other.
                    distance1 == null || distance1 <= 0.0 -> if (distance2 == null || distance2 <= 0.0) 0 else 1
                    distance2 == null || distance2 <= 0.0 -> -1
                    distance1 > distance2 -> 1
                    // Known distances compare ascending, and exact equality returns 0.
                    distance1 == distance2 -> 0
                    else -> -1
                }
            })
        }
    }
}
