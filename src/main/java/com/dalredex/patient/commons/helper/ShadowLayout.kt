/*
 * Paints a blurred rectangle the size of the first child before the children draw. The rectangle
 * is white, with a shadow layer set from the stored values, and the children then paint over it.
 * Each setter stores its value and invalidates, so the next draw uses it.
 */
package com.dalredex.patient.commons.helper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.cos
import kotlin.math.sin

/**
 * A layout that draws a soft shadow behind its children: [setShadowRadius] blurs it,
 * [setShadowDistance] and [setShadowAngle] (degrees, 90 = straight down) offset it.
 */
class ShadowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val bounds = RectF()
    /**
     * Black at alpha 64 of 255, about a quarter opacity.
     */
    private var shadowColor = Color.argb(64, 0, 0, 0)
    private var shadowRadius = 0f
    private var shadowDistance = 0f
    private var shadowAngle = 90f

    init {
        setWillNotDraw(false)
        // Software rendering is used because hardware-accelerated drawing ignores a shadow layer
        // on shapes before Android 9.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    fun setShadowColor(color: Int) {
        shadowColor = color
        invalidate()
    }

    fun setShadowRadius(radius: Float) {
        shadowRadius = radius
        invalidate()
    }

    fun setShadowDistance(distance: Float) {
        shadowDistance = distance
        invalidate()
    }

    fun setShadowAngle(angle: Float) {
        shadowAngle = angle
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // A radius of 0, the starting value, skips the shadow entirely.
        if (childCount > 0 && shadowRadius > 0f) {
            val child = getChildAt(0)
            // The distance is split by the angle: at 90 degrees, cos is 0 and sin is 1, so a
            // distance of 8 gives dx 0 and dy 8, straight down.
            val radians = Math.toRadians(shadowAngle.toDouble())
            paint.setShadowLayer(
                shadowRadius,
                (shadowDistance * cos(radians)).toFloat(),
                (shadowDistance * sin(radians)).toFloat(),
                shadowColor
            )
            bounds.set(child.left.toFloat(), child.top.toFloat(), child.right.toFloat(), child.bottom.toFloat())
            canvas.drawRect(bounds, paint)
        }
        super.dispatchDraw(canvas)
    }
}
