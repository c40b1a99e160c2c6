/*
 * Declares a presenter's view lifecycle: attach a view, report whether one is attached, and
 * release it.
 */
package com.galmebex.merchant.helper.mvp

interface IBasePresenter<in V> {

    val isViewAttached: Boolean

    fun onViewAttached(view: V)

    fun onViewDestroy()

}
