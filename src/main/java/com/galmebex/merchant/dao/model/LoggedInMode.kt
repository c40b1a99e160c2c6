/*
 * Login modes numbered 0 to 2 in `type`, each labelled by `mSource`.
 */
package com.galmebex.merchant.dao.model

enum class LoggedInMode constructor(val type: Int, val mSource: String) {
    LOGGED_OUT(0, "LoggedOut"),
    LOGGED_IN(1, "LoggedIn"),
    GUEST(2, "Guest")
}
