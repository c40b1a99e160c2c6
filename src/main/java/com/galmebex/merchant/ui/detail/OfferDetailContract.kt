/*
 * Sets out the offer detail screen's MVP contract: the presenter's single fetch by offer id and
 * type id, and the view callbacks it answers with, which are two typed bind methods, an error
 * dialog and progress show and hide.
 */
package com.galmebex.merchant.ui.detail

import com.galmebex.merchant.dao.model.bg.detail.OfferDetailResponse
import com.galmebex.merchant.dao.model.standard.detail.StandardDetailResponse
import com.galmebex.merchant.helper.mvp.IBasePresenter
import com.galmebex.merchant.helper.mvp.IBaseView

interface OfferDetailContract
{
    interface View : IBaseView{
        fun onBindBgDetail(bgOfferDetail: OfferDetailResponse)
        fun onBindStandardDetail(standardOfferDetail : StandardDetailResponse)
        fun showErrorDialog(message : String)
        fun showProgressBar()
        fun hideProgressBar()
    }
    interface Presenter : IBasePresenter<View>{
        fun fetchOfferDetail(offerId: Int, offerTypeId : Int)
    }
}
