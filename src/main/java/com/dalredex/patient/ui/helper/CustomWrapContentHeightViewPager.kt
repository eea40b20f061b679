/*
 * A ViewPager whose height wraps its tallest child instead of taking the parent's height.
 */
package com.dalredex.patient.ui.helper

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class CustomWrapContentHeightViewPager : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Measures each child with unconstrained height, then fixes the pager to the largest result.
     * Children of 120 and 300 px give exactly 300, and no children gives 0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxHeight = 0
        val childCount = this.childCount

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

            val h = child.measuredHeight
            if (h > maxHeight) maxHeight = h
        }

        val newHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY)

        super.onMeasure(widthMeasureSpec, newHeightSpec)

    }
}
