/*
 * Six gift states, each pairing a `status` label with an `actionTitle` that can differ; for
 * example, `EXPIRED` gives Expire.
 */
package com.galmebex.merchant.dao.model

enum class GiftStatus(val status: String, val actionTitle: String) {
    VALID("Valid", "Valid"),
    EXPIRED("Expired", "Expire"),
    REDEEMED("Redeemed", "Redeemed"),
    CANCELLED("Cancelled", "Cancel"),
    TRASHED("Trashed", "Trash"),
    DELETED("Deleted", "Delete")
}
