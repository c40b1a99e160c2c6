/*
 * Gson-mapped paging metadata. Each property stays null when its JSON key is absent, so callers
 * must null-check before they use `currentPage` or `totalPages`.
 */
package com.galmebex.merchant.dao.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Pagination {
    @SerializedName("count")
    @Expose
    var count: Int? = null

    @SerializedName("current_page")
    @Expose
    var currentPage: Int? = null

    @SerializedName("links")
    @Expose
    var links: List<Any>? = null

    @SerializedName("per_page")
    @Expose
    var perPage: Int? = null

    @SerializedName("total")
    @Expose
    var total: Int? = null

    @SerializedName("total_pages")
    @Expose
    var totalPages: Int? = null
}
