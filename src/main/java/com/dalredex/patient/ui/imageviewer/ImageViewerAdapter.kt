/*
 * Backs the image pager with pre-built fragments shown in the order addFragment received them. The
 * activity adds all of them before attaching the adapter, because no change notification is ever
 * sent.
 */
package com.dalredex.patient.ui.imageviewer

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class ImageViewerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val mFragments = ArrayList<Fragment>()

    override fun getItem(position: Int): Fragment = mFragments[position]

    override fun getCount(): Int = mFragments.size

    fun addFragment(fragment: Fragment) {
        mFragments.add(fragment)
    }
}
