/*
 * Request body that sets a support subject's status, with the id sent as "subject_id" and the
 * status as free text.
 */
package com.galmebex.merchant.dao.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateSupportRequest {

    @SerializedName("subject_id")
    @Expose
    var supportId: Int? = null

    @SerializedName("status")
    @Expose
    var status: String? = null


}
