/*
 * A form field built on a FrameLayout that inflates a layout holding an AutoCompleteTextView, a
 * clear button, an action button and an error text. Each constructor calls init, which reads the
 * styled attributes, sets the background, tints the buttons and adds the listeners. It then
 * applies enabled state, text, hint, IME option and input type, in that order. The view's own
 * selected state is the error flag: setError turns it on, ViewGroup passes it down to the children
 * so the container's state-list background turns red, and the next text change turns it off.
 */
package com.galmebex.merchant.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat

import com.google.android.material.textfield.TextInputLayout
import com.galmebex.merchant.R
import com.galmebex.merchant.utils.ColorUtil
import com.galmebex.merchant.utils.DrawableUtil

class FormEditText : FrameLayout {

    companion object {
        private const val TAG = "FormEditText"
    }

    private lateinit var textErrorMessage: AppCompatTextView
    private lateinit var btnAction: AppCompatImageView
    private lateinit var btnClear: AppCompatImageView
    private var til: TextInputLayout? = null

    private var textSize: Int = 0

    private var inputValue: String ? = null
    private var hintValue: String? = null

    private var mInputType: Int = InputType.TYPE_CLASS_TEXT
    /**
     * This default of 10 applies only when no attributes are given; with attributes the fallback
     * is 0, which adds no length filter.
     */
    private var maxLength: Int = 10
    private var imeOption: Int = EditorInfo.IME_ACTION_DONE

    private var onActionClickListener: View.OnClickListener? = null

    private var inputEnabled: Boolean = true

    private var cornerRadius: Float = 14f

    private var lines: Int = 1

    /**
     * These initializers run after the super constructor, so context is available; with attributes
     * the tint falls back to colorAccent instead of this grey.
     */
    private var mTintColor: Int = ContextCompat.getColor(context, R.color.md_grey_300)
    private var mBgColor: Int = ContextCompat.getColor(context, R.color.card_background_color)

    var editText: AutoCompleteTextView? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }


    private fun init(context: Context, attrs: AttributeSet?) {

        val view = inflate(context, R.layout.layout_form_edit_text, this)
        editText = view.findViewById(android.R.id.edit)
        til = view.findViewById(R.id.til)
        btnClear = view.findViewById(R.id.btn_clear)
        // Passing null clears the field, and setText then hides this button.
        btnClear.setOnClickListener { setText(null) }
        btnClear.isSelected = false
        btnAction = view.findViewById(R.id.btn_action)
        textErrorMessage = view.findViewById(R.id.text_err_msg)
        textErrorMessage.visibility = View.GONE

        if (attrs != null) {
            // Attribute indices within R.styleable.FormEditText
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormEditText)
            inputValue = typedArray.getString(2)
            textSize = typedArray.getDimensionPixelSize(0, 0)
            hintValue = typedArray.getString(3)
            maxLength = typedArray.getInt(5, 0)
            mInputType = typedArray.getInt(6, InputType.TYPE_CLASS_TEXT)
            imeOption = typedArray.getInt(7, imeOption)
            mTintColor = typedArray.getColor(10,
                    ColorUtil.getAttributeColor(context, R.attr.colorAccent))
            mBgColor = typedArray.getColor(8,
                    ContextCompat.getColor(context, R.color.card_background_color))
            inputEnabled = typedArray.getBoolean(9, true)
            lines = typedArray.getInt(4, 1)
            typedArray.recycle()
        }


        // The getter builds a new StateListDrawable on each read, so this takes one built from the
        // colors just read.
        ViewCompat.setBackground(view.findViewById<ConstraintLayout>(R.id.edit_container), stateDrawable)

        val colorDefault = ContextCompat.getColor(context, R.color.md_grey_500)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnAction.imageTintList = ColorStateList.valueOf(mTintColor)
        } else {
            btnAction.setColorFilter(mTintColor, PorterDuff.Mode.SRC_ATOP)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // ColorStateList takes the first state that matches, so a disabled button stays grey
            // even while selected. Selected follows the field's focus, which gives the tint color.
            btnClear.imageTintList = ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(-android.R.attr.state_selected)),
                    intArrayOf(colorDefault, mTintColor, colorDefault))
        } else {
            ImageViewCompat.setImageTintList(btnClear, ColorStateList(arrayOf(intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(-android.R.attr.state_selected)),
                    intArrayOf(colorDefault, mTintColor, colorDefault)))
        }


        // This only recolors the clear icon on focus; it does not show or hide it.
        editText?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            btnClear.isSelected = hasFocus
        }

        editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val value = s.toString()
                // A call to setText triggers this first, and then the check in setText runs and
                // decides the final visibility.
                btnClear.visibility = if (value.length == 0 || !isEnabled) View.GONE else View.VISIBLE
                // This is the FrameLayout's selected state (the error flag), not the field's, so
                // any edit removes the red error background.
                if (isSelected)
                    isSelected = false //reset error
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // A size of 0 (the default) keeps the text size from the layout.
        if (textSize > 0) {
            editText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        }

        if (maxLength > 0) {
            editText?.setFilters(arrayOf(InputFilter.LengthFilter(maxLength)))
        }

        // The override also passes this to the children. It comes before setText, which hides the
        // clear button on a disabled field.
        isEnabled = inputEnabled

        setText(inputValue)
        setHint(hintValue)

        setImeOptions(imeOption)
        setInputType(mInputType)
        // This runs last, after the input type is set, and applies the line count from the
        // attributes (1 by default).
        editText?.setLines(lines)

    }


    /**
     * The lateinit buttons must be assigned before this runs; init does that before it sets
     * isEnabled.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        editText?.isEnabled = enabled
        btnClear.isEnabled = enabled
        btnAction.isEnabled = enabled
    }


    private val stateDrawable: StateListDrawable
        get() {

            Log.d(TAG, "####bgColor -> $mBgColor")

            // Both shapes share the radius and fill color; the error shape adds the arguments 3
            // and red.
            val defaultDrawable = DrawableUtil.getShapeDrawable(cornerRadius, mBgColor, Color.TRANSPARENT, mBgColor)
            val errorDrawable = DrawableUtil.getShapeDrawable(cornerRadius, mBgColor, 3, ContextCompat.getColor(context, R.color.md_red_500))

            val stateListDrawable = StateListDrawable()
            stateListDrawable.setEnterFadeDuration(200)
            stateListDrawable.setExitFadeDuration(200)

            // The selected state is added first so it wins; the empty state array matches any
            // state and serves as the fallback.
            stateListDrawable.addState(intArrayOf(android.R.attr.state_selected), errorDrawable)
            stateListDrawable.addState(intArrayOf(), defaultDrawable)

            return stateListDrawable
        }

    private fun setImeOptions(imeOptions: Int) {
        editText?.imeOptions = imeOptions
    }

    private fun setInputType(inputType: Int) {
        Log.d(TAG,"####Input Type = $mInputType => $hintValue")
        editText?.inputType = inputType
        // This is an exact match: TYPE_CLASS_TEXT (1) | TYPE_TEXT_VARIATION_PASSWORD (0x80) =
        // 0x81. A password type with any extra flag falls through to the last branch.
        if(inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD){
            editText?.isLongClickable = false
            editText?.setTypeface(editText?.typeface, Typeface.NORMAL)
            btnAction.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.password_visibility_selector))
            // Toggles between hidden and visible password
            btnAction.setOnClickListener {
                // Selected means the password is shown. Starting unselected, a click switches to
                // VISIBLE_PASSWORD and selects the button; the next click hides it again.
                val selected = btnAction.isSelected
                editText?.inputType = if(selected)InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                btnAction.isSelected = !selected
                onActionClickListener?.onClick(it)
            }
        }else if(inputType == InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE || inputType == InputType.TYPE_DATETIME_VARIATION_DATE){
            editText?.isLongClickable = false
            // With focus turned off, a tap does not open the keyboard; it reaches the click
            // listener instead.
            editText?.isFocusable = false
            editText?.isFocusableInTouchMode = false
            btnAction.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_event_black_24dp))
            val listener = View.OnClickListener {
                // The listener is read at click time, so setActionClickListener can be called
                // after init. The argument is whichever view was tapped.
                onActionClickListener?.onClick(it)
            }
            btnAction.setOnClickListener(listener)
            editText?.setOnClickListener(listener)
        }else if (inputType == InputType.TYPE_NULL){
            editText?.isLongClickable = false
            editText?.isFocusable = false
            editText?.isFocusableInTouchMode = false
            btnAction.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_down_spinner_svg))
            val listener = View.OnClickListener {
                onActionClickListener?.onClick(it)
            }
            btnAction.setOnClickListener(listener)
            editText?.setOnClickListener(listener)
        }else {
            // Any other input type has no action button.
            btnAction.setImageDrawable(null)
            btnAction.visibility = View.GONE
        }
    }


    private fun setHint(hint: String?) {
        editText?.setHint(hint)
    }

    fun setText(text: String?) {
        editText?.setText(text)
        // The button stays hidden for null or empty text, a disabled view, or a TYPE_NULL field.
        btnClear.visibility = if (text == null || text.length == 0 || !isEnabled || mInputType == InputType.TYPE_NULL) View.GONE else View.VISIBLE
    }

    fun setError() {
        // This sets the error state without changing or showing the message text.
        isSelected = true
    }

    fun setError(message: String?) {
        // A null or empty message clears the error state and hides the message.
        val hasError = message != null && message.length != 0
        isSelected = hasError
        textErrorMessage.text = message
        textErrorMessage.visibility = if (!hasError) View.GONE else View.VISIBLE
    }

    val text: String
        get() = editText?.text.toString().trim()

    fun setOnEditorActionListener(onEditorActionListener: TextView.OnEditorActionListener) {
        // This is forwarded to the inner field, so it fires for its IME action, which is the Done
        // action by default.
        editText?.setOnEditorActionListener(onEditorActionListener)
    }

    fun setActionClickListener(onActionClickListener: View.OnClickListener) {
        // This is only stored here. Only the password, date and TYPE_NULL branches of setInputType
        // call it, so other input types ignore it.
        this.onActionClickListener = onActionClickListener
    }
}
