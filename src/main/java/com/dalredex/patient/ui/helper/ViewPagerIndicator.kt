/*
 * Keeps one child View per adapter page and repaints them all from the selected position.
 * setViewPager moves the single shared listener to the new pager and rebuilds the children, and
 * from then on that listener calls selectDot on every page selection.
 */
package com.dalredex.patient.ui.helper

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

/**
 * A row of dots under a ViewPager, one per page; the dot of the current page is filled dark.
 * setViewPager draws the dots for the pager's adapter and follows its page changes.
 */
class ViewPagerIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var viewPager: ViewPager? = null
    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            selectDot(position)
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setViewPager(pager: ViewPager) {
        // Detaching from the previous pager first stops it from repainting these dots after a
        // second call. The same listener object is reused, so through this method it is attached
        // to at most one pager.
        viewPager?.removeOnPageChangeListener(pageChangeListener)
        viewPager = pager
        pager.addOnPageChangeListener(pageChangeListener)
        removeAllViews()
        // With no adapter the count is 0, so no dots are added and selectDot finds no children.
        // The count is read only here, so the row does not follow later adapter changes until
        // setViewPager runs again.
        val count = pager.adapter?.count ?: 0
        // 8dp in pixels: at density 2.0 each dot is 16 px square, with 8 px of margin on each
        // side.
        val size = (8 * resources.displayMetrics.density).toInt()
        for (i in 0 until count) {
            val dot = View(context)
            val params = LayoutParams(size, size)
            params.setMargins(size / 2, 0, size / 2, 0)
            addView(dot, params)
        }
        selectDot(pager.currentItem)
    }

    /**
     * A new oval drawable is built for every child on each call. A position outside 0 until
     * childCount leaves every dot light grey.
     */
    private fun selectDot(position: Int) {
        for (i in 0 until childCount) {
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.OVAL
            shape.setColor(if (i == position) Color.DKGRAY else Color.LTGRAY)
            getChildAt(i).background = shape
        }
    }
}
