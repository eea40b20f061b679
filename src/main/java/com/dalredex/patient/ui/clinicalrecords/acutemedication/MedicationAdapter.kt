/*
 * Shows a list of Medication items in item_medication rows, each with drug, quantity and formatted
 * date. The adapter keeps the list it was given, and the item count is read from it.
 */
package com.dalredex.patient.ui.clinicalrecords.acutemedication

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getDateFormat
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.ui.clinicalrecords.model.Medication
import kotlinx.android.synthetic.main.item_medication.view.*

class MedicationAdapter(val mList: ArrayList<Medication>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Every position uses the same holder type, so viewType is ignored.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        AcuteMedicationHolder(getViewHolder(parent, R.layout.item_medication))

    override fun getItemCount() = mList.size

    inner class AcuteMedicationHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view: View? = holder.itemView
        view?.apply {
            val allergy = mList[position]
            // A null field clears that view's text.
            tvMedication.text = allergy.drug ?: ""
            tvMedicationQuantity.text = allergy.quantity ?: ""
            // getDateFormat runs only for a non-null date.
            tvMedicationDate.text = allergy.date?.getDateFormat() ?: ""
        }
    }
}
