/*
 * Builds drawables in code: a filled rectangle with rounded corners and a border, a filled oval,
 * and a tinted copy of a given drawable.
 */
package com.galmebex.merchant.utils

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.graphics.drawable.DrawableCompat

object DrawableUtil {

    @JvmStatic
    fun getShapeDrawable(cornerRadius: Float, bgColor: Int, strokeWidth: Int, strokeColor: Int): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // The explicit this is needed because inside apply the parameter of the same name
            // would otherwise shadow the GradientDrawable property.
            this.cornerRadius = cornerRadius
            setColor(bgColor)
            setStroke(strokeWidth, strokeColor)
        }
    }

    @JvmStatic
    fun getOvalShapeDrawable(color: Int): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
        }
    }

    /**
     * Tints a mutated copy, so other users of the same drawable keep their color.
     */
    @JvmStatic
    fun applyDrawableColor(drawable: Drawable?, color: Int): Drawable? {
        if (drawable == null) return null
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTint(wrapped, color)
        return wrapped
    }
}
