/*
 * Loads one offer's detail through BranchRepository and routes the result to the view.
 * fetchOfferDetail checks connectivity, shows progress, builds a main-looper Handler to receive
 * the result message, and then picks the repository call from offerTypeId. The handler binds the
 * response by its runtime type, or shows an error dialog on failure, and hides progress
 * afterwards. The presenter and the repository are given the same view.
 */
package com.galmebex.merchant.ui.detail

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galmebex.merchant.R
import com.galmebex.merchant.dao.local.BranchRepository
import com.galmebex.merchant.dao.model.bg.detail.OfferDetailResponse
import com.galmebex.merchant.dao.model.standard.detail.StandardDetailResponse
import com.galmebex.merchant.helper.MyHandlerCallback
import com.galmebex.merchant.helper.mvp.BasePresenter

class OfferDetailPresenter(view : OfferDetailContract.View)
    : BasePresenter<OfferDetailContract.View>(view),OfferDetailContract.Presenter {


    /**
     * Built with the same view the presenter holds.
     */
    var branchRepo : BranchRepository = BranchRepository(view)

    override fun fetchOfferDetail(offerId: Int, offerTypeId: Int) {
        // When the view is null, nothing is fetched or shown.
        view?.let { v->
            if(v.isNetworkConnected){

                view?.showProgressBar()
                // The main looper makes receiveMessage run on the UI thread, whichever thread the
                // repository sends from.
                val handler = Handler(Looper.getMainLooper(), object : MyHandlerCallback(view) {
                    override fun receiveMessage(msg: Message) {
                        super.receiveMessage(msg)

                        // isSuccess and message belong to MyHandlerCallback and are read after
                        // super.receiveMessage(msg) has run.
                        if (isSuccess) {
                            val response = msg.obj
                            // A response of any other type makes no bind call.
                            when(response) {
                                null -> {
                                    view?.showToastMessage("Offer Details not found")
                                }
                                is OfferDetailResponse -> {
                                    view?.onBindBgDetail(response)
                                }
                                is StandardDetailResponse ->{
                                    view?.onBindStandardDetail(response)
                                }
                            }
                        } else {
                            view?.showErrorDialog(message)
                        }
                        // Runs after success, a null response and failure alike.
                        view?.hideProgressBar()
                    }
                })

                // offerTypeId is matched against resource ids, so callers must pass
                // R.id.deal_bg_type_id or R.id.deal_std_type_id.
                when(offerTypeId)
                {
                    R.id.deal_bg_type_id -> branchRepo.getBgOfferDetail(offerId,handler)
                    R.id.deal_std_type_id -> branchRepo.getStandardOfferDetail(offerId,handler)
                    else -> {
                        view?.showToastMessage("Invalid Offer")
                        view?.closeActivity()
                    }
                }
            }else
            {
                // Falls back to fixed text when getStringRes gives null or the view has gone.
                view?.showErrorDialog(view?.getStringRes(R.string.msg_no_connection) ?: "No Internet Connection")
            }
        }
    }
}
