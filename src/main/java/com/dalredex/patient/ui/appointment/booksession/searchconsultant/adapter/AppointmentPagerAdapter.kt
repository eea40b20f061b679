/*
 * Gives a ViewPager two pages. Titles come from the position: 0 is "About Consultant" and any
 * other is "Availability". getItem builds a new AvailabilityFragment for both positions.
 * FragmentStatePagerAdapter decides when pages are created and destroyed, and saves their state as
 * it does so.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.dalredex.patient.ui.appointment.booksession.searchconsultant.fragment.AvailabilityFragment

class AppointmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

    /**
     * Holds only the fragment made by the most recent getItem call; each call overwrites it.
     */
    private var availabilityFragment: AvailabilityFragment? = null
    /**
     * FragmentStatePagerAdapter calls this only when it needs a new page, so each call returns a
     * fresh instance.
     */
    override fun getItem(position: Int): Fragment {
        return when(position){
            0 -> {
                availabilityFragment = AvailabilityFragment.newInstance()
                availabilityFragment as AvailabilityFragment
            }
            else -> {
                availabilityFragment = AvailabilityFragment.newInstance()
                availabilityFragment as AvailabilityFragment
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when(position){
            0 -> "About Consultant"
            else -> "Availability"
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
    }
    /**
     * Fixed at 2, so the pager only ever asks for positions 0 and 1.
     */
    override fun getCount(): Int {
        return 2
    }
}
