/*
 * Draws one row of bookable times as tappable chips and keeps a single pick across every row of
 * the picker. Each chip is styled from its slot's isSelected flag and, for genderType 2 or 3, also
 * from the male or female availability flag. A tap goes through UpdateSlotInterface to the outer
 * adapter, which owns the position of the row with the last pick. The chosen time is reported to
 * the hosting Context through SaveTimeInterface.
 */
package com.dalredex.patient.ui.appointment.bookappointment

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.ui.appointment.model.TimeSlots
import kotlinx.android.synthetic.main.item_time_picker.view.*

class TimeSlotsAdapter(
    val mContext: Context,
    arrTimeSlots: List<TimeSlots>?,
    val mSlotPosition: Int,
    val mUpdateSlotListener: UpdateSlotInterface,
    val genderType: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // A null list throws here when the adapter is built, so callers must pass a non-null list.
    val mList: List<TimeSlots> = arrTimeSlots!!

    private var mAdapterCallback: SaveTimeInterface? = null

    init {
        // assigning instance
        mAdapterCallback = mContext as SaveTimeInterface
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TimePickerHolder(getViewHolder(parent, R.layout.item_time_picker))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView?.apply {
            val slots = mList[position]

            tvTimeView.text = slots.convertedTime

            // genderType 2 checks maleAvailability and 3 checks femaleAvailability. Any other
            // value ignores availability and styles by isSelected alone. An unavailable slot gets
            // the disabled look even if its isSelected flag is set.
            if(genderType == 2){
                if(!slots.maleAvailability){
                    tvTimeView.isClickable = false
                    tvTimeView.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.time_desable_rounded_corner
                    )
                    tvTimeView.setTextColor(color_(context, R.color.grey_edittext_line))
                }else if (slots.isSelected) {
                    tvTimeView.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.time_rounded_corner_selected
                    )
                    tvTimeView.setTextColor(color_(context, R.color.white))
                } else {
                    tvTimeView.background =
                        ContextCompat.getDrawable(context, R.drawable.time_rounded_corner)
                    tvTimeView.setTextColor(color_(context, R.color.grey_text_7))
                }
            }else if(genderType == 3){
                if(!slots.femaleAvailability){
                    tvTimeView.isClickable = false
                    tvTimeView.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.time_desable_rounded_corner
                    )
                    tvTimeView.setTextColor(color_(context, R.color.grey_edittext_line))
                }else if (slots.isSelected) {
                    tvTimeView.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.time_rounded_corner_selected
                    )
                    tvTimeView.setTextColor(color_(context, R.color.white))
                } else {
                    tvTimeView.background =
                        ContextCompat.getDrawable(context, R.drawable.time_rounded_corner)
                    tvTimeView.setTextColor(color_(context, R.color.grey_text_7))
                }
            }else{
                if (slots.isSelected) {
                    tvTimeView.background = ContextCompat.getDrawable(
                        context,
                        R.drawable.time_rounded_corner_selected
                    )
                    tvTimeView.setTextColor(color_(context, R.color.white))
                } else {
                    tvTimeView.background =
                        ContextCompat.getDrawable(context, R.drawable.time_rounded_corner)
                    tvTimeView.setTextColor(color_(context, R.color.grey_text_7))
                }
            }

        }
    }

    inner class TimePickerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    val tappedSlot = mList[adapterPosition]
                    // Repeats the availability rule from onBindViewHolder, so a tap on an
                    // unavailable slot neither selects it nor reports a time.
                    if ((genderType == 2 && !tappedSlot.maleAvailability) || (genderType == 3 && !tappedSlot.femaleAvailability)) return

                    val previousSlot = mUpdateSlotListener.getPreviousChooseSlot()

                    // onChoose runs only when another row holds the pick. It must run before
                    // updatePreviousPosition so that it still refreshes the old row. For example,
                    // with the previous pick in row 3, a tap in row 5 clears all flags and rebinds
                    // row 3. A tap in the same row skips this step and relies on the loop below.
                    if (previousSlot != -1) {

                        if (mSlotPosition != previousSlot) {
                            mUpdateSlotListener.onChoose()
                        }

                    }

                    // Clears this row's siblings so that at most one chip here stays selected,
                    // then records this row as the holder of the pick.
                    for (i in 0 until mList.size) {
                        mList[i].isSelected = false
                    }
                    mUpdateSlotListener.updatePreviousPosition(mSlotPosition)

                    // Reports both the displayed convertedTime and the raw startTime to the host.
                    mAdapterCallback?.currentTime(mList[adapterPosition].convertedTime, mList[adapterPosition].startTime)
                    mList[adapterPosition].isSelected = true

                    // Rebinds every chip in this grid so the old highlight goes and the new one
                    // shows.
                    notifyDataSetChanged()
                }

            })
        }
    }

    interface SaveTimeInterface {
        fun currentTime(convertTime: String, actualTime: String)
    }

    interface UpdateSlotInterface {
        fun getPreviousChooseSlot(): Int
        fun updatePreviousPosition(slotClickedPosition: Int)
        fun onChoose()
    }

}
