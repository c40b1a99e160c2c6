/*
 * Compile-time constant query parameter names, usable as keys in ApiService query maps.
 */
package com.galmebex.merchant.dao.api

object QueryKey {
    const val BRANCH_ID = "branch_id"
    const val STANDARD_TYPE = "standard_types"
    const val STATUS = "status"
    const val ID = "id"
}
