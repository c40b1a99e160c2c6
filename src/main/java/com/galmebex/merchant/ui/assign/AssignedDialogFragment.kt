/*
 * Shows a centered, non-cancelable confirmation dialog with an optional icon, a title, an "ID: n"
 * label and a done button. A caller builds an argument Bundle with ICON_DRAWABLE_ID and TITLE,
 * passes it to newInstance, and sets mId and doneCallback on the instance before showing it. The
 * lifecycle runs in this order: onCreateDialog sets up the window, onCreateView inflates the
 * layout, onViewCreated reads the arguments and binds the title, icon and button,
 * onActivityCreated styles and fills the ID label, and onStart widens the window.
 */
package com.galmebex.merchant.ui.assign

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.galmebex.merchant.R
import com.galmebex.merchant.custom.CardButton
import com.galmebex.merchant.ui.base.BaseDialogFragment
import com.galmebex.merchant.utils.DrawableUtil

class AssignedDialogFragment: BaseDialogFragment() {
    companion object {
        const val TAG = "AssignedDialogFragment"

        const val ICON_DRAWABLE_ID = "icon_drawable_id"
        const val TITLE = "title"

        /**
         * The Bundle is attached unchanged as the fragment arguments, so its values are read back
         * in onViewCreated.
         */
        fun newInstance(args: Bundle): AssignedDialogFragment {
            val dialogFragment = AssignedDialogFragment()
            dialogFragment.arguments = args
            return dialogFragment
        }
    }

    var editCallback: ((DialogFragment, Int) -> Unit)? = null
    /**
     * The callback receives this fragment, but nothing in this class dismisses the dialog, so
     * closing it is up to the callback.
     */
    var doneCallback: ((DialogFragment) -> Unit)? = null

    /**
     * This stays null when no arguments exist, and becomes 0 when the icon key is missing, in
     * which case no icon is set.
     */
    private var mIconDrawable: Int? = null
    /**
     * This is read in onActivityCreated, so it must be assigned before then; if it is never
     * assigned, the label reads "ID: 0".
     */
    var mId = 0
    private var mTitle: String? = null

    /**
     * This is assigned in onViewCreated, and onActivityCreated depends on that call having run
     * first.
     */
    private lateinit var textHeartId: TextView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The !! throws if baseActivity is null at this point.
        val dialog = Dialog(baseActivity!!, R.style.DialogFragment)
        // With both outside taps and back presses disabled, closing depends on code such as
        // doneCallback.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        dialog.window?.let {
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // Android requires requestFeature before any content is set on the window, which is
            // why it happens here while the dialog is being built.
            it.requestFeature(Window.FEATURE_NO_TITLE)

            val wlp = it.attributes
            wlp.gravity = Gravity.CENTER
            it.attributes = wlp
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_assigned_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If there are no arguments, the title stays null and the text view is left empty.
        arguments?.let {
            mIconDrawable = it.getInt(ICON_DRAWABLE_ID, 0)
            // The default title is used when the key is absent or holds null.
            mTitle = it.getString(TITLE, "Saved Successfully")
        }

        requireView().findViewById<AppCompatTextView>(R.id.text_title).text = mTitle
        textHeartId = requireView().findViewById(R.id.text_heart_id)

        requireView().findViewById<CardButton>(R.id.btn_done).also {
            it.setOnClickListener {
                doneCallback?.invoke(this)
            }
        }

        mIconDrawable?.let {
            // Only positive resource ids are loaded, so the 0 default leaves the layout's own
            // image in place.
            if (it > 0) {
                requireView().findViewById<AppCompatImageView>(R.id.img_icon).also { icon ->
                    icon.setImageDrawable(ContextCompat.getDrawable(baseActivity!!, it))
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        textHeartId.background = DrawableUtil.getShapeDrawable(12f, 0, 1, Color.LTGRAY)
        // For example, mId = 42 gives "ID: 42".
        textHeartId.text = String.format("ID: %d", mId)
    }

    override fun onStart() {
        super.onStart()
        val window: Window? = dialog?.window
        // The dialog spans the full screen width, and its height follows the content.
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.setLayout(width, height)
    }
}
