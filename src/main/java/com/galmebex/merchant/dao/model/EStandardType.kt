/*
 * Three standard types, each paired with a readable label in `type`.
 */
package com.galmebex.merchant.dao.model

enum class EStandardType(val type: String) {
    DISCOUNT("Discount Based"),
    SPECIAL("Special Use"),
    POINTS("Points Based")
}
