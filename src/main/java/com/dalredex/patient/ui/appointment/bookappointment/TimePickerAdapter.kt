/*
 * Shows a date-grouped time picker in which header rows display a date and each slot row hosts its
 * own three-column grid driven by a TimeSlotsAdapter. The outer adapter keeps the one piece of
 * shared state: the position of the row that holds the current pick. Every inner adapter reaches
 * that state through UpdateSlotInterface callbacks, so a pick in one row can clear the pick in
 * another. selectedGP is passed through unchanged as each inner adapter's genderType.
 */
package com.dalredex.patient.ui.appointment.bookappointment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.ui.appointment.model.ListItem
import com.dalredex.patient.ui.appointment.model.TimeHeaderItem
import com.dalredex.patient.ui.appointment.model.TimeSlotItem
import kotlinx.android.synthetic.main.item_time_child.view.*
import kotlinx.android.synthetic.main.item_time_group.view.*

class TimePickerAdapter(
    context: Context,
    arrTimeSlots: ArrayList<ListItem>,
    var selectedGP: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val mContext: Context = context
    val mList = arrTimeSlots

    // Outer position of the slot row whose grid holds the current pick. -1 means nothing has been
    // picked yet, and in that case onChoose does nothing.
    var mPreviouslySelectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ListItem.TYPE_HEADER) {
            TimeHeaderHolder(getViewHolder(parent, R.layout.item_time_group))
        } else
            TimeSlotsHolder(getViewHolder(parent, R.layout.item_time_child))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun getItemViewType(position: Int): Int {
        return mList[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is TimeHeaderHolder) {
            holder.itemView?.apply {
                val item = mList[position] as TimeHeaderItem

                tvTimeGroupHeader.text = item.date
            }
        } else {

            holder.itemView?.apply {
                val item = mList[position] as TimeSlotItem

                // A new inner adapter is built on every bind, so a rebind always redraws the grid
                // from the current isSelected flags in item.pojoOfTimeSlots.
                val adapter = TimeSlotsAdapter(mContext, item.pojoOfTimeSlots, position, object : TimeSlotsAdapter.UpdateSlotInterface {
                    override fun getPreviousChooseSlot(): Int {
                        return mPreviouslySelectedPosition
                    }

                    override fun updatePreviousPosition(slotClickedPosition: Int) {
                        mPreviouslySelectedPosition = slotClickedPosition
                    }

                    override fun onChoose() {

                        // Clears the flags in every row, not just the old one, then rebinds the
                        // old row so its grid drops the highlight. For example, with the pick in
                        // row 3, a tap in row 5 clears everything and rebinds row 3 here.
                        if (mPreviouslySelectedPosition != -1) {
                            mList.forEach {
                                if (it is TimeSlotItem) {
                                    it.pojoOfTimeSlots?.forEach { item ->
                                        item.isSelected = false
                                    }
                                }
                            }
                            notifyItemChanged(mPreviouslySelectedPosition)
                        }
                    }

                },selectedGP)
                rvTimeSlotsChild.layoutManager = GridLayoutManager(mContext, 3)

                rvTimeSlotsChild.adapter = adapter

            }

        }

    }

    inner class TimeHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class TimeSlotsHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
