/*
 * Binds each AllergyHistory in mList to an item_allergy row showing the allergy name plus a status
 * line. The status content depends on the tab type fixed at construction: an unverified note on
 * the current tab and a deleted-by note on any other tab. Rows that meet neither condition hide
 * the status line.
 */
package com.dalredex.patient.ui.clinicalrecords.allergyhistory

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.ui.clinicalrecords.model.AllergyHistory

/**
 * mList is the caller's list object itself, so changes the caller makes to it appear only after
 * the adapter is notified.
 */
class AllergyHistoryAdapter(val mList: ArrayList<AllergyHistory>, private val mType: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AllergyHistoryHolder(getViewHolder(parent, R.layout.item_allergy))
    }

    inner class AllergyHistoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return mList.size
    }


    /**
     * Both branches call visible() on the status view before deciding, because RecyclerView reuses
     * holders and an earlier bind may have called gone() on it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = holder.itemView ?: return
        val modal = mList[position]
        // Only TAB_CURRENT takes this branch. TAB_PAST and any other value use the deleted-by
        // branch.
        if (mType == AllergyHistoryFragment.TAB_CURRENT) {
            item.findViewById<TextView>(R.id.tvAllergy).text = modal.allergy.name
            item.findViewById<TextView>(R.id.tvAllergyStatus).visible()
            // Only the exact status "unverified" gets the label. For example, "verified" or an
            // empty status falls to the else branch.
            if (modal.status != "" && modal.status == "unverified") {
                item.findViewById<TextView>(R.id.tvAllergyStatus).text = item.context.string_(R.string.not_verified)
            } else {
                item.findViewById<TextView>(R.id.tvAllergyStatus).gone()
            }
        } else {
            item.findViewById<TextView>(R.id.tvAllergy).text = modal.allergy.name
            item.findViewById<TextView>(R.id.tvAllergyStatus).visible()

            // deletedBy must be non-null and also not the literal text "null". For example,
            // isDeleted true with deletedBy "null" hides the status.
            if (modal.isDeleted && modal.deletedBy != null && modal.deletedBy != "null") {
                item.findViewById<TextView>(R.id.tvAllergyStatus).text = item.context.getString(R.string.deleted_by, modal.deletedBy)
            } else {
                item.findViewById<TextView>(R.id.tvAllergyStatus).gone()
            }
        }
    }
}
