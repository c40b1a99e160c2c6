/*
 * Shows a non-cancelable, centered dialog with an icon chosen through its arguments and a done
 * button that hands control back to the caller. A caller builds it with newInstance, passing a
 * Bundle that may hold a drawable resource id under ICON_DRAWABLE_ID, and assigns doneCallback
 * before showing it. onCreateDialog sets up the window, onViewCreated reads the icon and wires the
 * button, and onStart widens the window.
 */
package com.galmebex.merchant.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.galmebex.merchant.R
import com.galmebex.merchant.custom.CardButton
import com.galmebex.merchant.ui.base.BaseDialogFragment

class RedeemDialogFragment : BaseDialogFragment() {

    private var mIconDrawable: Int? = null
    var editCallback: ((DialogFragment, Int) -> Unit)? = null
    var doneCallback: ((DialogFragment) -> Unit)? = null
    var mId = 0

    companion object {
        const val TAG = "AssignedDialogFragment"
        const val ICON_DRAWABLE_ID = "icon_drawable_id"
        /**
         * The Bundle is attached as fragment arguments, so Android restores it with the fragment
         * and onViewCreated can still read it after recreation.
         */
        fun newInstance(args: Bundle): RedeemDialogFragment {
            val dialogFragment = RedeemDialogFragment()
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        /**
         * Creates the non-cancelable dialog shown by this fragment
         */
        val dialog = Dialog(baseActivity!!, R.style.DialogFragment)
        // With touch-outside and back cancellation both disabled, the user cannot close the dialog
        // by tapping outside it or pressing back.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.window?.let {
            /*
            * WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN keeps the keyboard hidden when the dialog opens
            * WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE resizes the window so the
            * keypad does not hide essential Views
            * */
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // requestFeature must run before any content is added to the window, so it happens
            // here, before the fragment's view is inflated.
            it.requestFeature(Window.FEATURE_NO_TITLE)


            val windowLayoutParams = it.attributes
            /*
            * Open the dialog with animation
            */
            windowLayoutParams.windowAnimations = R.style.DialogAnimation
            windowLayoutParams.gravity = Gravity.CENTER

            it.attributes = windowLayoutParams
        }
        return dialog
    }




    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_redeemed_dialog, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val bundle = arguments
        if (bundle != null) {
            // If the key is missing, getInt returns 0, and the positive-value check below treats
            // that as meaning no icon.
            mIconDrawable = bundle.getInt(ICON_DRAWABLE_ID, 0)
        }

        requireView().findViewById<CardButton>(R.id.btn_done).setOnClickListener {

            // The handler only passes this fragment to the callback. If doneCallback is unset, a
            // tap does nothing and the dialog stays open.
            doneCallback?.invoke(this)
        }


        mIconDrawable?.let {
            if (it > 0) {
                requireView().findViewById<AppCompatImageView>(R.id.img_icon).setImageDrawable(ContextCompat.getDrawable(baseActivity!!, it))
            }
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }


    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = getDialog()

        if (dialog != null) {
            val width: Int = ViewGroup.LayoutParams.MATCH_PARENT
            val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT
            // This runs in onStart, once the dialog window exists, so the dialog fills the screen
            // width and its height follows the inflated content.
            dialog.getWindow()?.setLayout(width, height)
        }
    }


}
