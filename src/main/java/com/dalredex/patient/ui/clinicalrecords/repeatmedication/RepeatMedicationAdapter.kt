/*
 * Binds a list of repeat medications to RecyclerView rows, one row per entry. The list is kept by
 * reference, so when its owner refills it and calls notifyDataSetChanged, the rows show the new
 * entries.
 */
package com.dalredex.patient.ui.clinicalrecords.repeatmedication

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getDateFormatFromDate
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.ui.clinicalrecords.model.RepeatMedication

class RepeatMedicationAdapter(val mList: ArrayList<RepeatMedication>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A single stateless holder type; its views are looked up again on each bind.
     */
    inner class AcuteMedicationHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AcuteMedicationHolder(
            this.getViewHolder(parent, R.layout.item_nhs_repeat_medication)
        )
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Fills the row with the drug name, the dose description, the quantity after a "Qty: " prefix,
     * and the creation date formatted by getDateFormatFromDate; a quantity of 28 shows as "Qty:
     * 28".
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView?.let { view ->
            val medication = mList[position]

            view.findViewById<TextView>(R.id.tvDrugName).text = medication.drug.name

            view.findViewById<TextView>(R.id.tvDosageDescription).text = medication.doseDescription

            view.findViewById<TextView>(R.id.tvDosage).text =
                "Qty: " + medication.quantity

            view.findViewById<TextView>(R.id.tvDate).text = medication.createdAt.getDateFormatFromDate()

        }

    }

}
