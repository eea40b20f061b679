/*
 * Spinner adapter that uses position 0 as a disabled hint row shown in the hint color. All other
 * rows use the normal text color. The drop-down text is read from arrayList by position, while the
 * row count and the closed spinner's text come from listOptionNames. arrayList must therefore have
 * at least as many entries as listOptionNames.
 */
package com.dalredex.patient.ui.profile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.color_

internal class SpinnerArrayAdapter(
    private val context: Context,
    private val activity: ProfileDetailActivity,
    private val arrayList: ArrayList<String>,
    context1: Context,
    simpleSpinnerItem: Int,
    listOptionNames: List<String>
) : ArrayAdapter<String?>(context1, simpleSpinnerItem, listOptionNames) {
    // Disable the first item from Spinner
    // First item will be use for hint
    override fun isEnabled(position: Int): Boolean {
        return if (position == 0) {
            false
        } else {
            true
        }
    }

    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // The cast requires the item layout's root view to be a TextView. Any other layout throws
        // ClassCastException here.
        val view: TextView = super.getDropDownView(position, convertView, parent) as TextView
        if (position == 0) {
            // Set the hint text color gray
            view.setTextColor(activity.color_(R.color.grey_texthint))
        } else {
            view.setTextColor(activity.color_(R.color.grey_text_7))
        }
        val mView = view
        // This overwrites the text the base adapter took from listOptionNames.
        mView.setText(arrayList[position])
        return view
    }

}
