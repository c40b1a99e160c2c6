/*
 * Timestamp object as the server nests it: a date string with a timezone type code and a timezone
 * name, used by StdOfferDetail.createdAt.
 */
package com.galmebex.merchant.dao.model.standard

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreatedAt {
    @SerializedName("date")
    @Expose
    var date: String? = null

    @SerializedName("timezone_type")
    @Expose
    var timezoneType: Int? = null

    @SerializedName("timezone")
    @Expose
    var timezone: String? = null
}
