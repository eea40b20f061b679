/*
 * Multi-select list of MultiData items, each shown as its genderName in tvDate. A tap flips the
 * item's isChecked flag in place and restyles the row at once, without notifying the adapter.
 * selected reads those flags back later. setLastRecords swaps in a new list and redraws every row.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.MultiData

class CustomSelectionAdapter(context : Context, mDataList : ArrayList<MultiData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val mContext = context
    /**
     * A var so setLastRecords can replace it. Every read goes through the current reference.
     */
    var mList = mDataList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MultiViewHolder(getViewHolder(parent, R.layout.item_custom_dates))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is MultiViewHolder -> {
                val data = mList[position]
                holder.bind(data)
            }
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setLastRecords(data : ArrayList<MultiData>) {
        // Keeps the caller's list itself, not a copy, so later taps change that list's items.
        mList = data
        notifyDataSetChanged()
    }

    /**
     * Built fresh on each access and kept in list order. Gives an empty list when nothing is
     * checked or the list is empty.
     */
    val selected: ArrayList<MultiData> get() {
        val filtered = ArrayList<MultiData>()
        for (i in 0 until mList.size) {
            if (mList[i].isChecked)
                filtered.add(mList[i])
        }
        return filtered
    }

    val all: ArrayList<MultiData> get() {
        // Returns the live list, so changes made by the caller show up in the adapter.
        return mList
    }

    inner class MultiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView : TextView = itemView.findViewById(R.id.tvDate)

        fun bind(employee: MultiData) {
            // Both states must be styled here, since a recycled holder may still show the look of
            // another item.
            if (employee.isChecked) {
                textView.setTextColor(mContext.getColor(R.color.white))
                textView.background = ContextCompat.getDrawable(mContext,R.drawable.bg_priory_textview)
            } else {
                textView.setTextColor(mContext.getColor(R.color.steel))
                textView.background = null
            }
            textView.text = employee.genderName

            // Set again on every bind, so the click acts on the item now bound. It changes the
            // data and the view directly, so only this row is redrawn.
            itemView.setOnClickListener {
                employee.isChecked = !employee.isChecked
                if (employee.isChecked) {
                    textView.setTextColor(mContext.getColor(R.color.white))
                    textView.background = ContextCompat.getDrawable(mContext,R.drawable.bg_priory_textview)
                } else {
                    textView.setTextColor(mContext.getColor(R.color.steel))
                    textView.background = null
                }
            }
        }
    }

}
