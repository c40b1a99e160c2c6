/*
 * Defines a presenter that loads a point offer's detail by id, and the view it drives, which shows
 * progress and then either binds a StandardDetailResponse or shows a dialog message.
 */
package com.galmebex.merchant.ui.point

import com.galmebex.merchant.dao.model.standard.detail.StandardDetailResponse
import com.galmebex.merchant.helper.mvp.IBasePresenter
import com.galmebex.merchant.helper.mvp.IBaseView

interface PointDetailContract {
    interface Presenter : IBasePresenter<View> {
        fun fetchPointDetail( offerId: Int)
    }
    interface View : IBaseView {
        fun onBindPointDetail(standardOfferDetail: StandardDetailResponse)

        fun showProgressBar()

        fun hideProgressBar()

        fun showDialogMessage(message: String)

    }
}
