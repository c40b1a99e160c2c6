/*
 * Holds the fields of a JSON body, and Gson writes each nullable property under the key in its
 * annotation.
 */
package com.galmebex.merchant.dao.model.assign

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AssignHeartRequest {
    @SerializedName("qr")
    @Expose
    var qr: String? = null

    @SerializedName("branch_id")
    @Expose
    var branchId: Int? = null

    @SerializedName("bg_offer_id")
    @Expose
    var bgOfferId: Int? = null

    /**
     * Renaming notes leaves the wire key branch_note unchanged.
     */
    @SerializedName("branch_note")
    @Expose
    var notes: String? = null

    @SerializedName("transaction_no")
    @Expose
    var transactionNo: String? = null
}
