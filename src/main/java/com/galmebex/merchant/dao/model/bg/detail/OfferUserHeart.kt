/*
 * Models one heart record for an offer as Gson parses it. The heart status and confirmed status
 * are kept private behind getters that replace null with an empty string and with 0. Callers
 * therefore never see null from them, even though the declared return types stay nullable.
 */
package com.galmebex.merchant.dao.model.bg.detail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OfferUserHeart {
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("bg_offer_id")
    @Expose
    var bgOfferId: Int? = null

    @SerializedName("heart_status")
    @Expose
    private var heartStatus: String? = null
    fun getHeartStatus(): String? {
        return if (heartStatus != null) heartStatus else ""
    }

    fun setHeartStatus(heartStatus: String?) {
        this.heartStatus = heartStatus
    }

    @SerializedName("heart_source")
    @Expose
    var heartSource: String? = null

    @SerializedName("confirmed_status")
    @Expose
    private var confirmedStatus: Int? = null
    fun getConfirmedStatus(): Int? {
        return if (confirmedStatus != null) confirmedStatus else 0
    }

    fun setConfirmedStatus(confirmedStatus: Int?) {
        this.confirmedStatus = confirmedStatus
    }
}
