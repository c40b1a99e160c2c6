/*
 * Gson model for a response's meta block, of which only pagination is read; it is null if absent.
 */
package com.galmebex.merchant.dao.model.standard

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.galmebex.merchant.dao.model.Pagination

class Meta {
    @SerializedName("pagination")
    @Expose
    var pagination: Pagination? = null
}
