/*
 * A span that draws and measures text with a given Typeface object, not a family name. It fakes
 * bold or italic when the paint's current style has them but the new typeface lacks them.
 */
package com.dalredex.patient.ui.helper

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpanHelper(
    family: String,
    private val newType: Typeface
) :
    TypefaceSpan(family) {
    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }

    private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {

        val oldStyle = paint.typeface?.style ?: 0
        // These are the old style bits missing from tf. For example, an old BOLD_ITALIC style with
        // a NORMAL tf sets both bits.
        val fake = oldStyle and tf.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }

        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }

        paint.typeface = tf
    }
}
