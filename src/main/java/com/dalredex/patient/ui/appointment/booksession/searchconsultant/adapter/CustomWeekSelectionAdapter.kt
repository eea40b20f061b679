/*
 * Works like a checkbox list for MultiData items inflated from item_custom_week. Each row shows
 * genderName in tvDate. Checked rows use white text on bg_week_priory_textview, and unchecked rows
 * use steel text with no background. Taps flip isChecked on the item object itself, so the
 * selected getter sees the result with no further bookkeeping. setLastRecords replaces the whole
 * list and rebinds every row.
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

class CustomWeekSelectionAdapter(
    context: Context,
    mDataList: ArrayList<MultiData>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val mContext = context
    /**
     * Replaced wholesale by setLastRecords. No copy is taken, so the items are shared with the
     * caller.
     */
    var mList = mDataList
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MultiViewHolder(getViewHolder(parent, R.layout.item_custom_week))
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
    fun setLastRecords(data: ArrayList<MultiData>) {
        mList = data
        // Rebinds every visible row so the look follows the isChecked flags of the new items.
        notifyDataSetChanged()
    }

    /**
     * Walks the current list and keeps the checked items in their original order. For [A checked,
     * B, C checked] it returns [A, C], and for no checks an empty list.
     */
    val selected: ArrayList<MultiData> get() {
        val filtered = ArrayList<MultiData>()
        for (i in 0 until mList.size) {
            if (mList[i].isChecked)
                filtered.add(mList[i])
        }
        return filtered
    }

    /**
     * Gives back the same list the adapter holds, not a snapshot.
     */
    val all: ArrayList<MultiData> get() {
        return mList
    }

    inner class MultiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById(R.id.tvDate)

        fun bind(employee: MultiData) {
            // A recycled holder keeps the previous item's look, so both branches reset the colour
            // and the background.
            if (employee.isChecked) {
                textView.setTextColor(mContext.getColor(R.color.white))
                textView.background =
                    ContextCompat.getDrawable(mContext, R.drawable.bg_week_priory_textview)
            } else {
                textView.setTextColor(mContext.getColor(R.color.steel))
                textView.background = null
            }
            textView.text = employee.genderName

            // Replaced on each bind to capture the current item. The toggle restyles only this row
            // and does not call notify.
            itemView.setOnClickListener {
                employee.isChecked = !employee.isChecked
                if (employee.isChecked) {
                    textView.setTextColor(mContext.getColor(R.color.white))
                    textView.background =
                        ContextCompat.getDrawable(mContext, R.drawable.bg_week_priory_textview)
                } else {
                    textView.setTextColor(mContext.getColor(R.color.steel))
                    textView.background =
                        null
                }
            }
        }
    }

}
