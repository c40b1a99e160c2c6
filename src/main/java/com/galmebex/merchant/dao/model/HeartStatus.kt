/*
 * Five heart states, each with a `status` and an `actionTitle`; for example, `REDEEMED` pairs
 * Redeemed with Redeem.
 */
package com.galmebex.merchant.dao.model

enum class HeartStatus(val status: String, val actionTitle: String) {
    ACTIVE("Active", "Active"),
    CANCELLED("Cancelled", "Cancel"),
    TRASHED("Trashed", "Trash"),
    REDEEMED("Redeemed", "Redeem"),
    DELETED("Deleted", "Delete")
}
