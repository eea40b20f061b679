/*
 * Binds a list of medical conditions to rows of a RecyclerView, one row layout for all items. A
 * row whose condition has no read code is hidden and shrunk to zero size. Any other row shows the
 * description, the formatted start date, an optional category and a verified or not-verified
 * status. Because rows are recycled, each bind resets visibility, size, texts, icons and colours
 * that an earlier bind may have changed. The holder keeps the status label's starting colours so a
 * row can be switched back to them.
 */
package com.dalredex.patient.ui.clinicalrecords.medicalhistory

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.convertToMedicalHistory
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.ui.clinicalrecords.model.MedicalCondition

import java.util.ArrayList

/**
 * The list is kept by reference, so the caller must call notifyDataSetChanged after changing it.
 */
class MedicalHistoryAdapter(
    val mList: ArrayList<MedicalCondition>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType is ignored, so every row uses the same layout and holder type.
        return MedicalConditionHolder(getViewHolder(parent, R.layout.item_medical_condition))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val medicalCond = mList[position]
        if (medicalCond.readCode != null) {
            holder.itemView.visibility = View.VISIBLE
            // The size is set again because a recycled holder may have been shrunk to 0x0 by the
            // branch below.
            holder.itemView.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            if (medicalCond.readCode.description != null) {
                view.findViewById<TextView>(R.id.tvMedicalCondition).text =
                    medicalCond.readCode.description
            } else {
                // The text is cleared so a recycled row does not keep the description of an
                // earlier condition.
                view.findViewById<TextView>(R.id.tvMedicalCondition).text = ""
            }

            view.findViewById<TextView>(R.id.tvMedicalStartDate).text =
                medicalCond.startDate.convertToMedicalHistory()
            // Both labels are shown again because an earlier bind of this holder may have hidden
            // the category.
            view.findViewById<TextView>(R.id.tvMedicalCategory).visible()
            view.findViewById<TextView>(R.id.tvMedicalHistoryStatus).visible()

            // Only a status of exactly "unverified" counts as not verified; every other value,
            // including an empty one, shows as verified.
            if (medicalCond.status != "" && medicalCond.status == "unverified") {
                view.findViewById<TextView>(R.id.tvMedicalHistoryStatus).text =
                    view.context.string_(R.string.not_verified)
                val unverifiedIcon = AppCompatResources.getDrawable(
                    view.context, R.drawable.ic_icunverified
                )
                view.findViewById<TextView>(R.id.tvMedicalHistoryStatus)
                    .setCompoundDrawablesWithIntrinsicBounds(unverifiedIcon, null, null, null)
                // Puts back the colours saved when the holder was created, which undoes the theme
                // colour a verified bind may have set.
                view.findViewById<TextView>(R.id.tvMedicalHistoryStatus)
                    .setTextColor((holder as MedicalConditionHolder).defaultStatusColors)

            } else {
                view.findViewById<TextView>(R.id.tvMedicalHistoryStatus).text =
                    view.context.string_(R.string.verified)
                view.findViewById<TextView>(R.id.tvMedicalHistoryStatus).setTextColor(view.context.resources.getColor(R.color.priory_theme))
                val verifiedIcon = AppCompatResources.getDrawable(
                    view.context, R.drawable.ic_icverified
                )
                view.findViewById<TextView>(R.id.tvMedicalHistoryStatus)
                    .setCompoundDrawablesWithIntrinsicBounds(verifiedIcon, null, null, null)
            }
            // The category is hidden only when it is exactly empty; otherwise it stays visible
            // from the reset above.
            if (medicalCond.readCode.category == "") {
                view.findViewById<TextView>(R.id.tvMedicalCategory).gone()
            }
        } else {
            // Conditions without a read code are collapsed out of the list
            holder.itemView.visibility = View.GONE
            // Zero size means the hidden row leaves no gap in the list.
            holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
        }
    }

    inner class MedicalConditionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * These colours are read once when the holder is made, before any bind changes them, so
         * they are the layout's own colours.
         */
        val defaultStatusColors =
            itemView.findViewById<TextView>(R.id.tvMedicalHistoryStatus).textColors
    }

}
