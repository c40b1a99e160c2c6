/*
 * Three transaction states, each paired with a capitalised label in `value`.
 */
package com.galmebex.merchant.dao.model

enum class ETransactionStatus(val value: String) {
    ACTIVE("Active"),
    CANCELLED("Cancelled"),
    REVERTED("Reverted")
}
