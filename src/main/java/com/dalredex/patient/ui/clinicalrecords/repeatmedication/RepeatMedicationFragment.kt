/*
 * Shows one tab of repeat medications, picked by the TYPE argument, either as a list or as an
 * empty-state message. It keeps no data of its own: when its view is created it takes the active
 * or past list straight from its host, which must be a RepeatMedicationActivity. Later refreshes
 * come from the activity calling renderUpdatedData after it refills that same list.
 */
package com.dalredex.patient.ui.clinicalrecords.repeatmedication

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getFragmentView
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.clinicalrecords.model.RepeatMedication

class RepeatMedicationFragment : Fragment() {

    private var type: Int = 0
    private var mAdapter: RepeatMedicationAdapter? = null
    private var acuteMedications: ArrayList<RepeatMedication> = ArrayList()

    companion object {
        // The two accepted type values; any value other than TAB_CURRENT selects the past list.
        const val TAB_CURRENT = 301
        const val TAB_PAST = 302

        fun newInstance(type: Int): RepeatMedicationFragment {
            val bundle = Bundle()
            bundle.putInt("TYPE", type)
            val fragment = RepeatMedicationFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null assertion means the fragment must be created through newInstance, or this
        // throws a NullPointerException.
        type = this.arguments!!.getInt("TYPE")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return getFragmentView(inflater, R.layout.fragment_medication)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The cast throws ClassCastException under any other host; the list is taken by reference,
        // not copied.
        acuteMedications = if (type == TAB_CURRENT)
            (activity as RepeatMedicationActivity).currentMedication
        else
            (activity as RepeatMedicationActivity).pastMedication

        // The choice between the empty view and the list is made only once, when the view is
        // created.
        if (acuteMedications.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llEmptyView).visible()
            requireView().findViewById<ImageView>(R.id.ivEmptyErrorIcon).visible()
            requireView().findViewById<TextView>(R.id.tvEmptyErrorTitle).visible()
            requireView().findViewById<TextView>(R.id.tvEmptyErrorDesc).visible()

            requireView().findViewById<ImageView>(R.id.ivEmptyErrorIcon).setImageResource(R.drawable.ic_acute_medication_empty)
            requireView().findViewById<TextView>(R.id.tvEmptyErrorTitle).text = activity!!.string_(R.string.text_no_repeat_medication)
            requireView().findViewById<TextView>(R.id.tvEmptyErrorDesc).text = this.activity!!.string_(R.string.text_no_repeat_medication_desc)
        } else {
            requireView().findViewById<LinearLayout>(R.id.llEmptyView).gone()
            // The adapter gets the same list object, so later refills by the activity reach it
            // without a new adapter.
            mAdapter = RepeatMedicationAdapter(acuteMedications)
            requireView().findViewById<RecyclerView>(R.id.rvMedicationData).layoutManager = LinearLayoutManager(activity)
            requireView().findViewById<RecyclerView>(R.id.rvMedicationData).adapter = mAdapter
            mAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * Has an effect only when an adapter exists; if the list was empty when the view was created,
     * mAdapter is still null and nothing on screen changes.
     */
    fun renderUpdatedData() {

        mAdapter?.notifyDataSetChanged()

    }

}
