/*
 * Wraps the server's gift list reply: a status code, gifts under the data key and an app_user
 * record.
 */
package com.galmebex.merchant.dao.model.standard.gift

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.merchant.dao.model.user.AppUser

class StdGiftResponse {

    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null

    @SerializedName("data")
    @Expose
    var stdGiftDetails: List<StdGiftDetail>? = null

    @SerializedName("app_user")
    @Expose
    var appUserDetail: AppUser? = null

    companion object {
        @JvmStatic
        fun sortGiftByDate(gifts: MutableList<Any>) {
            gifts.sortWith(GiftDateComparator)
        }
    }
}
