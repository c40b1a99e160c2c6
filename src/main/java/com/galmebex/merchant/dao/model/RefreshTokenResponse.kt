/*
 * Gson-mapped reply carrying a new token and a status code; each stays null when its key is
 * missing.
 */
package com.galmebex.merchant.dao.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RefreshTokenResponse {

    @SerializedName("new_token")
    @Expose
    var newToken: String? = null
    @SerializedName("status_code")
    @Expose
    var statusCode: Int? = null
}
