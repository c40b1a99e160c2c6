/*
 * Gson body for changing one heart. status, notes and updatedBranchId are sent as heart_status,
 * branch_note and updated_by_branch_id, the same keys HeartDetail reads back.
 */
package com.galmebex.merchant.dao.model.heart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateHeartRequest {

    @SerializedName("heart_id")
    @Expose
    var heartId: Int? = null

    @SerializedName("heart_status")
    @Expose
    var status: String? = null

    @SerializedName("transaction_no")
    @Expose
    var transactionNo: String? = null

    @SerializedName("branch_note")
    @Expose
    var notes: String? = null

    @SerializedName("updated_by_branch_id")
    @Expose
    var updatedBranchId: Int? = null
}
