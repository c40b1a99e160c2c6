/*
 * Callbacks to force a logout, with a message that may be null, or to enter offline mode.
 */
package com.galmebex.merchant.helper.mvp

interface ICredentialCallback {
    fun forceLogOut(message: String?)

    fun offlineMode(message: String)
}
