/*
 * Resolves string ids, optionally with format arguments; may return null.
 */
package com.galmebex.merchant.helper.mvp

interface IStringRes {
    fun getStringRes(resId: Int): String?

    fun getStringRes(resId: Int, vararg formatArgs: Any): String?
}
