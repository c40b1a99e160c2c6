/*
 * Builds its label child in the constructor and forwards the text property straight to it, so
 * layout attributes are read only once and later changes must go through text.
 */
package com.galmebex.merchant.custom

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView

/**
 * A clickable card showing one centred label. The label starts from android:text and
 * android:textColor (white when absent) in the layout.
 */
class CardButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    CardView(context, attrs, defStyleAttr) {

    private val label = AppCompatTextView(context)

    var text: CharSequence?
        get() = label.text
        set(value) {
            label.text = value
        }

    init {
        // The reads below use positions in this array, not attribute ids: index 0 is textColor and
        // index 1 is text, so reordering the array means changing both reads.
        val typedArray = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.textColor, android.R.attr.text))
        label.text = typedArray.getText(1)
        label.setTextColor(typedArray.getColor(0, Color.WHITE))
        typedArray.recycle()
        label.gravity = Gravity.CENTER
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        isClickable = true
        isFocusable = true
    }
}
