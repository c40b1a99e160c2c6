/*
 * newInstance stores the terms in the fragment arguments, which survive recreation; onViewCreated
 * reads them back into the text view and wires the close button to dismiss.
 */
package com.galmebex.merchant.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.galmebex.merchant.R
import com.galmebex.merchant.custom.CardButton
import com.galmebex.merchant.ui.base.BaseDialogFragment

/**
 * Shows an offer's terms and conditions, with a button that closes it.
 */
class TermsDialogFragment : BaseDialogFragment() {

    companion object {
        const val TERMS_KEY = "terms_key"

        fun newInstance(terms: String): TermsDialogFragment {
            return TermsDialogFragment().apply {
                arguments = Bundle().apply { putString(TERMS_KEY, terms) }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // baseActivity!! throws if the fragment is not attached. requestFeature must come before
        // content is set, and the fragment sets the content only after onCreateDialog returns.
        val dialog = Dialog(baseActivity!!, R.style.DialogFragment)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_terms_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the key is absent, the text view gets null and shows nothing.
        view.findViewById<TextView>(R.id.text_terms).text = arguments?.getString(TERMS_KEY)
        view.findViewById<CardButton>(R.id.btn_close).setOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        // super.onStart has just shown the dialog, so this full-width, content-height size
        // overrides the size the window took from its theme.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }
}
