/*
 * Names the branch table; UserDao's queries repeat it literally, so change both together.
 */
package com.galmebex.merchant.dao.db

object DBConstants {
    const val TABLE_BRANCH_DETAIL = "branch_detail"
}
