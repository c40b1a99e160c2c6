/*
 * Wraps a gift reply: a status code, the gift list under the key data, and the related app user,
 * each null when the JSON lacks it.
 */
package com.galmebex.merchant.dao.model.bg.gift

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.merchant.dao.model.user.AppUser

class BgGiftResponse {
    @Expose
    @SerializedName("status_code")
    var statusCode: Int? = null

    @Expose
    @SerializedName("data")
    var bgGiftDetails: List<BgGiftDetail>? = null

    @Expose
    @SerializedName("app_user")
    var appUserDetail: AppUser? = null


}
