/*
 * Shows family-history entries in a RecyclerView, where a null slot in the list stands for a
 * loading row. getItemViewType picks the row type from nullness, and onCreateViewHolder inflates
 * the matching layout. onBindViewHolder fills only data rows and collapses those with no disorder
 * text.
 */
package com.dalredex.patient.ui.clinicalrecords.familyhistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.ui.clinicalrecords.model.FamilyHistory

class FamilyHistoryAdapter(val mList: ArrayList<FamilyHistory?>) : RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    companion object {
        private const val TYPE_DATA = 1
        private const val TYPE_PROGRESS = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        lateinit var vh: RecyclerView.ViewHolder
        if (viewType == TYPE_PROGRESS) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.row_progress, parent, false)
            vh = ProgressHolder(v)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_family_history, parent, false)
            vh = FamilyHistoryHolder(view)
        }
        return vh
    }

    /**
     * A null slot becomes a progress row and any non-null item becomes a data row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mList[position] == null) {
            TYPE_PROGRESS
        } else {
            TYPE_DATA
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FamilyHistoryHolder) {
            // Entries bound to FamilyHistoryHolder are non-null, because getItemViewType marks
            // only non-null positions as data rows.
            val createItem: FamilyHistory? = mList[position]

            if (createItem!!.disorder != null) {
                holder.itemView.visibility = View.VISIBLE
                // Holders are recycled, so the full-width, wrap-content params are set again here
                // in case this holder was collapsed for an earlier item.
                val param = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                holder.itemView.layoutParams = param

                val tvAllergy = holder.itemView.findViewById<TextView>(R.id.tvAllergy)
                tvAllergy.text = createItem.disorder

            } else {
                // Zero-size params are set as well as GONE, so an entry without disorder text
                // takes up no space in the list.
                holder.itemView.visibility = View.GONE
                val param = RecyclerView.LayoutParams(0, 0)
                holder.itemView.layoutParams = param
            }
        }
    }

    inner class FamilyHistoryHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    inner class ProgressHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
