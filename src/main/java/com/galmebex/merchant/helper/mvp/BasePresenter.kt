/*
 * Holds a view that may be null for a presenter: attaching sets it, destroying clears it, and
 * token expiry asks for a forced logout only while attached.
 */
package com.galmebex.merchant.helper.mvp

abstract class BasePresenter<V : IDataManager>(view: IDataManager?) : IBasePresenter<V> {
    protected var view: V? = view as V?
    override val isViewAttached: Boolean
        get() = view != null

    override fun onViewAttached(view: V) {
        this.view = view
    }

    override fun onViewDestroy() {
        view = null
    }

    fun onTokenExpired(message: String) {
        view?.forceLogOut(message)
    }
}
