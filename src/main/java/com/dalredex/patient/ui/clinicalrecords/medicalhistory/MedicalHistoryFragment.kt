/*
 * Shows one tab of medical history, either active or past, chosen by the TYPE argument that
 * newInstance sets. onCreate reads the type. onViewCreated then asks the host
 * MedicalHistoryActivity for the matching list. If the list is empty it shows the empty-state
 * views; otherwise it sets up the RecyclerView with a layout manager, a divider and an adapter.
 * renderUpdatedData only notifies the adapter, so it shows changes made in place to the list the
 * adapter already holds.
 */
package com.dalredex.patient.ui.clinicalrecords.medicalhistory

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
import com.dalredex.patient.commons.extensions.getFragmentView
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.helper.DividerItemDecorator
import com.dalredex.patient.ui.clinicalrecords.model.MedicalCondition

import java.util.ArrayList

class MedicalHistoryFragment : Fragment() {

    /**
     * Stays null while the empty state is shown, because the adapter is created only for a
     * non-empty list.
     */
    private var mAdapter: MedicalHistoryAdapter? = null
    /**
     * Holds TAB_ACTIVE or TAB_PAST once onCreate runs.
     */
    private var type = 0
    private var medicalConditions = ArrayList<MedicalCondition>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This throws if the fragment has no arguments. If the key is missing, getInt returns 0,
        // which selects the past list.
        type = arguments!!.getInt("TYPE")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return getFragmentView(inflater, R.layout.fragment_medical_history)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any type other than TAB_ACTIVE loads the past list. The cast throws if the host is not a
        // MedicalHistoryActivity.
        medicalConditions = if (type == TAB_ACTIVE) {
            (activity as MedicalHistoryActivity).getActiveMedication()
        } else {
            (activity as MedicalHistoryActivity).getPastMedication()
        }

        if (medicalConditions.isEmpty()) {
            // In this branch the RecyclerView is not set up, so mAdapter stays null.
            requireView().findViewById<LinearLayout>(R.id.llEmptyView).visible()
            requireView().findViewById<ImageView>(R.id.ivEmptyErrorIcon).visible()
            requireView().findViewById<TextView>(R.id.tvEmptyErrorTitle).visible()
            requireView().findViewById<TextView>(R.id.tvEmptyErrorDesc).visible()
            requireView().findViewById<ImageView>(R.id.ivEmptyErrorIcon)
                .setImageResource(R.drawable.ic_icnomedicationhistory)
            requireView().findViewById<TextView>(R.id.tvEmptyErrorTitle)
                .text = activity!!.string_(R.string.text_no_medical_history)
            requireView().findViewById<TextView>(R.id.tvEmptyErrorDesc)
                .text = activity!!.string_(R.string.text_no_medical_history_desc2)
        } else {
            requireView().findViewById<LinearLayout>(R.id.llEmptyView).gone()
            // The adapter gets the same list object the activity returned.
            mAdapter = MedicalHistoryAdapter(medicalConditions)
            requireView().findViewById<RecyclerView>(R.id.rvMedicalHistoryData).layoutManager =
                LinearLayoutManager(activity)
            val dividerDrawable = ContextCompat.getDrawable(activity as MedicalHistoryActivity, R.drawable.divider)
            val dividerItemDecoration: RecyclerView.ItemDecoration =
                DividerItemDecorator(dividerDrawable)
            requireView().findViewById<RecyclerView>(R.id.rvMedicalHistoryData)
                .addItemDecoration(dividerItemDecoration)
            requireView().findViewById<RecyclerView>(R.id.rvMedicalHistoryData).adapter = mAdapter
            mAdapter!!.notifyDataSetChanged()
        }
    }


    /**
     * If the empty state was shown, mAdapter is null and this does nothing. The data is not
     * fetched again here, so a list that later becomes non-empty is not shown by this call.
     */
    fun renderUpdatedData() {
        if (mAdapter != null) {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * These are the type values onViewCreated checks when choosing the list.
         */
        const val TAB_ACTIVE = 301
        const val TAB_PAST = 302

        fun newInstance(type: Int): MedicalHistoryFragment {
            val args = Bundle()
            // Uses the same "TYPE" key that onCreate reads.
            args.putInt("TYPE", type)
            val fragment = MedicalHistoryFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
