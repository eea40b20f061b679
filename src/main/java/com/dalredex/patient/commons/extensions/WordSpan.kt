/*
 * Clickable span that runs the callback on tap and keeps ClickableSpan's default link color and
 * underline only when isLink is true.
 */
package com.dalredex.patient.commons.extensions

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class WordSpan(private val isLink: Boolean, private val onClickEvent: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) {
        onClickEvent.invoke()
    }

    override fun updateDrawState(ds: TextPaint) {
        if (isLink) super.updateDrawState(ds)
    }
}
