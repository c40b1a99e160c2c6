/*
 * Three gift actions, each paired with the lowercase text in `status`.
 */
package com.galmebex.merchant.dao.model

enum class EGiftAction(val status: String) {
    REDEEM("redeem"),
    REVERT("revert"),
    CANCEL("cancel")
}
