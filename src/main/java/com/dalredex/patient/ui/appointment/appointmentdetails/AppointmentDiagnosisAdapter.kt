/*
 * Shows a list of SNOMED code entries as RecyclerView rows. onCreateViewHolder inflates
 * item_diagnosis_clinical_impressions for each row, and onBindViewHolder fills the code and
 * description text views from the entry at that position. A null or blank field hides its view
 * rather than showing empty text, so a row can show only the code, only the description, or
 * neither.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.appointment.appointmentdetails.model.SnomedCodes

import kotlinx.android.synthetic.main.item_diagnosis_clinical_impressions.view.*

import java.util.ArrayList

class AppointmentDiagnosisAdapter(
    private val mList: ArrayList<SnomedCodes>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        AppointmentDiagnosisViewHolder(getViewHolder(parent, R.layout.item_diagnosis_clinical_impressions))

    override fun getItemCount() = mList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder creates only AppointmentDiagnosisViewHolder, so every bound row takes
        // this branch.
        when (holder) {
            is AppointmentDiagnosisViewHolder -> {
                holder.itemView.apply {
                    val item = mList[position]

                    // Each view is made visible again whenever it has a value, because rows are
                    // recycled. A row hidden for a blank code and then reused for an item that has
                    // a code would otherwise stay hidden.
                    if (item.code.isNullOrBlank()) {
                        tvDiagnosisCode.gone()
                    } else {
                        tvDiagnosisCode.visible()
                        tvDiagnosisCode.text = item.code
                    }

                    if (item.description.isNullOrBlank()) {
                        tvDiagnosisValue.gone()
                    } else {
                        tvDiagnosisValue.visible()
                        tvDiagnosisValue.text = item.description
                    }
                }
            }
        }
    }

    inner class AppointmentDiagnosisViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
