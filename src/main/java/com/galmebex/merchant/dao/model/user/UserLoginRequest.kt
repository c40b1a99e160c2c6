/*
 * Gson body for logging in with a username and password; null values are left out of the JSON.
 */
package com.galmebex.merchant.dao.model.user

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserLoginRequest {
    @SerializedName("username")
    @Expose
    var username: String? = null

    @SerializedName("password")
    @Expose
    var password: String? = null
}
