/*
 * Shows one tab of allergy history, either current or past, chosen by the type passed to
 * newInstance. The type travels through the arguments bundle into onCreate. onViewCreated then
 * takes the matching list from the host AllergyHistoryActivity and either fills the empty-state
 * views or attaches an AllergyHistoryAdapter over that list. renderUpdatedData lets a caller
 * redraw the rows after that list changes.
 */
package com.dalredex.patient.ui.clinicalrecords.allergyhistory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.getFragmentView
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.helper.DividerItemDecorator
import com.dalredex.patient.ui.clinicalrecords.model.AllergyHistory

class AllergyHistoryFragment : Fragment() {

    /**
     * Stays 0 until onCreate reads the argument, so it must not be read before then.
     */
    private var type: Int = 0
    private var allergyHistory: ArrayList<AllergyHistory> = ArrayList()
    private var mAdapter: AllergyHistoryAdapter? = null

    companion object {
        const val TAB_CURRENT = 301
        const val TAB_PAST = 302

        /**
         * Stores the type under the key "TYPE", which onCreate reads back. Creating the fragment
         * any other way leaves arguments null.
         */
        fun newInstance(type: Int): AllergyHistoryFragment {
            val fragment = AllergyHistoryFragment()
            val bundle = Bundle().apply {
                putInt("TYPE", type)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was created without arguments.
        type = arguments!!.getInt("TYPE")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return getFragmentView(inflater, R.layout.fragment_allergy_history)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Casting activity requires the host to be an AllergyHistoryActivity. Any type other than
        // TAB_CURRENT loads the past list.
        allergyHistory = if (type == TAB_CURRENT) {
            (activity as AllergyHistoryActivity).getCurrentAllergies()
        } else {
            (activity as AllergyHistoryActivity).getPastAllergies()
        }

        // The decision is made once per view creation. If the list is empty here, no adapter or
        // layout manager is attached to the RecyclerView.
        if (allergyHistory.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llEmptyView).visible()
            requireView().findViewById<ImageView>(R.id.ivEmptyErrorIcon).visible()
            requireView().findViewById<TextView>(R.id.tvEmptyErrorTitle).visible()
            requireView().findViewById<TextView>(R.id.tvEmptyErrorDesc).visible()
            requireView().findViewById<ImageView>(R.id.ivEmptyErrorIcon).setImageResource(R.drawable.ic_icnoallergy)
            requireView().findViewById<TextView>(R.id.tvEmptyErrorTitle).text = activity!!.string_(R.string.text_no_allergy)
            requireView().findViewById<TextView>(R.id.tvEmptyErrorDesc).text = activity!!.string_(R.string.text_no_allergy_desc)
        } else {
            requireView().findViewById<LinearLayout>(R.id.llEmptyView).gone()
            // The adapter receives this same list reference, so renderUpdatedData only shows
            // changes made to this object.
            mAdapter = AllergyHistoryAdapter(allergyHistory,type)
            requireView().findViewById<RecyclerView>(R.id.rvAllergyHistoryData).layoutManager =
                LinearLayoutManager(activity)
            val dividerItemDecoration =
                DividerItemDecorator(ContextCompat.getDrawable(activity as AllergyHistoryActivity, R.drawable.divider))
            // The divider is added to the RecyclerView in the current view. Each onViewCreated
            // call adds one decoration to that view.
            requireView().findViewById<RecyclerView>(R.id.rvAllergyHistoryData)
                .addItemDecoration(dividerItemDecoration)
            requireView().findViewById<RecyclerView>(R.id.rvAllergyHistoryData).adapter = mAdapter
        }

    }

    /**
     * This does nothing while mAdapter is null, that is, before onViewCreated or when the list was
     * empty at that point. In that case the empty-state views stay as they are.
     */
    fun renderUpdatedData() {
        mAdapter?.notifyDataSetChanged()
    }
}
