package com.dalredex.patient.ui.call.incomingcall

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Lets the user drag [view] (the self-view of the call screen) with a finger. The view follows the
 * finger but is kept inside the bounds of [parent], so it can never be dragged off screen.
 */
class OnDragTouchListener(private val view: View, private val parent: View) : View.OnTouchListener {

    // Distance from the view's top-left corner to the finger when the drag started
    private var dX = 0f
    private var dY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dX = view.x - event.rawX
                dY = view.y - event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val maxX = (parent.width - view.width).toFloat().coerceAtLeast(0f)
                val maxY = (parent.height - view.height).toFloat().coerceAtLeast(0f)
                view.x = (event.rawX + dX).coerceIn(0f, maxX)
                view.y = (event.rawY + dY).coerceIn(0f, maxY)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
            }
            else -> return false
        }
        return true
    }
}
