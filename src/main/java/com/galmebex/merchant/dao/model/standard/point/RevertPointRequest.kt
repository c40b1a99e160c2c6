/*
 * Gson request body carrying a single id under the id key.
 */
package com.galmebex.merchant.dao.model.standard.point

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RevertPointRequest {
    @SerializedName("id")
    @Expose
    var id: Int? = null
}
