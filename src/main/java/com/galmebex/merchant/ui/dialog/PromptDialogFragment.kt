/*
 * Shows a centered confirmation dialog that cannot be cancelled by back press or outside touch,
 * set up from a Bundle passed to newInstance. onCreate reads the title, subtitle, entity id, icon
 * resource and confirm type. onCreateDialog builds the window, and onViewCreated binds the views
 * and click handlers. onActivityCreated then fills in the texts, picks the positive button label
 * and sets the icon. The two callbacks live in plain fields, not in the arguments, so a fragment
 * rebuilt from its arguments has none until they are set again.
 */
package com.galmebex.merchant.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.galmebex.merchant.R
import com.galmebex.merchant.custom.CardButton
import com.galmebex.merchant.ui.base.BaseDialogFragment

class PromptDialogFragment :BaseDialogFragment() {

    private var mTitle:String?=null
    private var mSubTitle:String?=null
    private var mId:Int = 0
    private var mIconDrawable:Int? = null
    private var mConfirmType:Int? = null
    /**
     * Each callback receives this fragment and mId, so the caller knows which entity was confirmed
     * and can dismiss the dialog itself.
     */
    private var positiveCallback:((dialog:DialogFragment, entityId:Int) -> Unit)?=null
    private var negativeCallback:((dialog:DialogFragment, entityId:Int) -> Unit)?=null

    private lateinit var btnPositive:CardButton
    private lateinit var btnCancel:CardButton
    private lateinit var imgIcon:ImageView
    private lateinit var textTitle:TextView
    private lateinit var textSubTitle:TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

            mTitle = it.getString(PromptDialogFragment.TITLE)
            mSubTitle = it.getString(PromptDialogFragment.SUB_TITLE)
            // If the ID key is missing, mId reads as 0.
            mId = it.getInt(PromptDialogFragment.ID)
            // A missing icon key reads as 0, so mIconDrawable is not null once arguments exist,
            // and 0 means the icon is left unchanged.
            mIconDrawable = it.getInt(ICON_DRAWABLE_ID, 0)
            // A missing type reads as 0, which matches no named type and so falls to the default
            // label.
            mConfirmType = it.getInt(CONFIRM_TYPE_ID, 0)

        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(baseActivity!!, R.style.DialogFragment)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // requestFeature must run before the window's content is set, which is why it runs here,
        // before onCreateView's layout is attached.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // The attributes are copied, given the animation and centred gravity, then assigned back;
        // if the window is null, every step is skipped.
        val params = dialog.window?.attributes
        params?.windowAnimations = R.style.DialogAnimation
        params?.gravity = Gravity.CENTER
        dialog.window?.attributes = params

        return dialog
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_prompt_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)

    }

    private fun initView(view: View) {
        imgIcon = view.findViewById(R.id.img_icon)
        textTitle = view.findViewById(R.id.text_title)
        textSubTitle = view.findViewById(R.id.text_sub_title)

        btnPositive = view.findViewById(R.id.btn_positive)
        btnPositive.setOnClickListener{
            onPositiveClick()
        }

        btnCancel = view.findViewById(R.id.btn_negative)
        btnCancel.setOnClickListener {
            onCancelClick()
        }

    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // By the time onActivityCreated runs, initView has already bound the lateinit views in
        // onViewCreated, so they are safe to use here.
        textTitle.text = mTitle
        textSubTitle.text = mSubTitle
        // The subtitle is hidden when it is null or empty, so it takes no space in the layout.
        textSubTitle.visibility = if (mSubTitle.isNullOrEmpty()) View.GONE else View.VISIBLE

        // For example, a confirm type of 3 labels the button as trash, while 2
        // (DEFAULT_CONFIRM_TYPE) or 0 both fall to else and show the confirm label.
        when (mConfirmType) {
            DELETE_CONFIRM_TYPE -> {
                btnPositive.text = getString(R.string.delete)
            }
            TRASH_CONFIRM_TYPE -> {
                btnPositive.text = getString(R.string.trash)
            }
            RESTORE_CONFIRM_TYPE -> {
                btnPositive.text = getString(R.string.restore)
            }
            else -> {
                btnPositive.text = getString(R.string.confirm)
            }
        }
        // Only a positive resource id replaces the icon; 0 or a negative value leaves the image
        // from the layout.
        if(mIconDrawable!=null && mIconDrawable!! > 0)
        imgIcon.setImageDrawable(ContextCompat.getDrawable(baseActivity!!, mIconDrawable!!))
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    }

    /**
     * The positive button does not dismiss the dialog; that is left to the callback through the
     * dialog argument.
     */
    private fun onPositiveClick(){
        positiveCallback?.invoke(this,mId)
    }

    /**
     * Dismisses, then hands this dialog and mId to the negative callback, if one is set.
     */
    private fun onCancelClick(){

        dialog?.dismiss()
        negativeCallback?.invoke(this,mId)
    }


    /**
     * Each call replaces the stored callback; only one positive callback is held at a time.
     */
    fun setPositiveClickListener(callback :(dialog:DialogFragment, entityId:Int) -> Unit){
        this.positiveCallback = callback
    }
    fun setNegativeClickListener(callback :(dialog:DialogFragment, entityId:Int) -> Unit){
        this.negativeCallback = callback
    }

    companion object {

        const val TITLE = "title"
        const val SUB_TITLE = "sub_title"
        const val ID = "id"
        const val ICON_DRAWABLE_ID = "icon_drawable_id"
        const val CONFIRM_TYPE_ID = "confirm_type"
        /**
         * These are the values for CONFIRM_TYPE_ID; only 1, 3 and 4 change the positive label.
         */
        const val DELETE_CONFIRM_TYPE = 1
        const val DEFAULT_CONFIRM_TYPE = 2
        const val TRASH_CONFIRM_TYPE = 3
        const val RESTORE_CONFIRM_TYPE = 4

        /**
         * The bundle is used as given, so the caller must fill it with the companion keys.
         */
        fun newInstance(args: Bundle): PromptDialogFragment {

            val fragment =PromptDialogFragment()
            fragment.arguments = args

            return fragment
        }

    }
}
