/*
 * Gson body carrying one gift id under the gift_id key.
 */
package com.galmebex.merchant.dao.model.heart

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class HeartGift {
    @SerializedName("gift_id")
    @Expose
    var giftId: Int? = null
}
