package com.dalredex.patient.ui.helper

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import it.sephiroth.android.library.imagezoom.ImageViewTouch

/**
 * A ViewPager for zoomable images: while the page's ImageViewTouch is zoomed in and can still pan
 * in the swipe direction, the swipe pans the image instead of turning the page. Page changes are
 * reported to the ImageViewPageChangeListeners.
 */
class ImageViewTouchViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    interface ImageViewPageChangeListener {
        fun onPageChange(position: Int)
    }

    private val imageViewPageChangeListeners = ArrayList<ImageViewPageChangeListener>()

    init {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                imageViewPageChangeListeners.forEach { it.onPageChange(position) }
            }
        })
    }

    fun addOnImageViewPageChangeListener(listener: ImageViewPageChangeListener) {
        imageViewPageChangeListeners.add(listener)
    }

    override fun canScroll(v: View?, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        if (v is ImageViewTouch) {
            return v.canScroll(dx)
        }
        return super.canScroll(v, checkV, dx, x, y)
    }
}
