/*
 * Request body that names one support subject, sent under the key "subject_id".
 */
package com.galmebex.merchant.dao.model.support

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SupportDetailRequest {

    @SerializedName("subject_id")
    @Expose
    var supportId: Int? = null

}
