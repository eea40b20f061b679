/*
 * Shows one tab's list of acute medications, choosing the host activity's current or past list
 * from the type stored in its arguments. It copies nothing: its MedicationAdapter wraps the
 * activity's own list instance. The activity therefore updates it by refilling that list and
 * calling renderUpdatedData. It works only inside AcuteMedicationIssuedActivity, because it casts
 * its activity to that class.
 */
package com.dalredex.patient.ui.clinicalrecords.acutemedication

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
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.commons.helper.DividerItemDecorator
import com.dalredex.patient.ui.clinicalrecords.model.Medication

class AcuteMedicationIssuedFragment : Fragment() {
    companion object {
        /**
         * Stored under "TYPE"; any value other than TAB_CURRENT, including the default 0, selects
         * the past list.
         */
        const val TAB_CURRENT = 301
        const val TAB_PAST = 302
        /**
         * The type goes into the arguments bundle, so it survives the fragment being recreated by
         * the framework.
         */
        fun newInstance(type: Int): AcuteMedicationIssuedFragment {
            val bundle = Bundle()
            bundle.putInt("TYPE", type)
            val fragment = AcuteMedicationIssuedFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
    private var type: Int = 0
    private var mAdapter: MedicationAdapter? = null
    private var acuteMedications: ArrayList<Medication> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without arguments, that is, without newInstance.
        type = arguments!!.getInt("TYPE")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return getFragmentView(inflater, R.layout.fragment_medication)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Example: type 302 gives the activity's pastMedication. The cast throws
        // ClassCastException under any other host.
        acuteMedications =
                if (type == TAB_CURRENT)
                    (activity as AcuteMedicationIssuedActivity).currentMedication
                else
                    (activity as AcuteMedicationIssuedActivity).pastMedication
        // This choice is made once, when the view is created. An empty list shows the placeholder
        // and builds no adapter, so mAdapter stays null and renderUpdatedData later has no effect.
        if (acuteMedications.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llEmptyView).visible()
            requireView().findViewById<ImageView>(R.id.ivEmptyErrorIcon).visible()
            requireView().findViewById<TextView>(R.id.tvEmptyErrorTitle).visible()
            requireView().findViewById<TextView>(R.id.tvEmptyErrorDesc).visible()

            requireView().findViewById<ImageView>(R.id.ivEmptyErrorIcon).setImageResource(R.drawable.ic_icnomedicationissued)
            requireView().findViewById<TextView>(R.id.tvEmptyErrorTitle).text = activity!!.string_(R.string.text_no_medication_issue)
            requireView().findViewById<TextView>(R.id.tvEmptyErrorDesc).text = activity!!.string_(R.string.text_no_medication_issue_desc)
        } else {
           requireView().findViewById<LinearLayout>(R.id.llEmptyView).gone()
            // The adapter receives the list reference itself, so items the activity adds later
            // appear after a notify.
            mAdapter = MedicationAdapter(acuteMedications)
            requireView().findViewById<RecyclerView>(R.id.rvMedicationData).layoutManager =
                LinearLayoutManager(activity)
            val dividerItemDecoration: RecyclerView.ItemDecoration = DividerItemDecorator(
                ContextCompat.getDrawable(
                    activity as AcuteMedicationIssuedActivity,
                    R.drawable.divider
                )
            )
            requireView().findViewById<RecyclerView>(R.id.rvMedicationData).addItemDecoration(dividerItemDecoration)
            requireView().findViewById<RecyclerView>(R.id.rvMedicationData).adapter = mAdapter
            // Forces a full redraw of the newly attached adapter from the current list contents.
            mAdapter!!.notifyDataSetChanged()
        }
    }
    /**
     * Does not re-read any list; it only asks the existing adapter to redraw, and does nothing
     * while mAdapter is null.
     */
    fun renderUpdatedData() {
        mAdapter?.notifyDataSetChanged()
    }
}
