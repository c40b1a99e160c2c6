/*
 * Gson body for listing hearts. Unless a caller overwrites them, it sends fromDays 2, three
 * statuses joined into one comma-separated string, and updated_at in DESC order. A null branch id
 * is omitted under Gson's default settings.
 */
package com.galmebex.merchant.dao.model.heart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HeartRequest {
    @SerializedName("from_days")
    @Expose
    var fromDays: Int = 2

    @SerializedName("created_by_branch_id")
    @Expose
    var createdByBranchId: Int? = null

    @SerializedName("heart_status")
    @Expose
    var heartStatus: String = "Active,Redeemed,Cancelled"

    @SerializedName("orderBy")
    @Expose
    var orderBy: String = "updated_at"

    @SerializedName("order")
    @Expose
    var order: String = "DESC"
}
