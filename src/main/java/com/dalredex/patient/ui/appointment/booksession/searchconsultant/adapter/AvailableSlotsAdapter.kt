/*
 * Shows a list of AvailableSlots as rows, each displaying a formatted start time. The selection
 * flag picks one of two modes. When it is true, tapping a row stores its position in
 * lastCheckedPos, passes that slot to the SelectedSlot listener, and rebinds every row, so only
 * the tapped row uses the theme's highlight drawable and white text. When it is false, taps are
 * ignored and every row gets the same theme drawable and theme text colour. The themed resources
 * come from AppTheme on each bind.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.convertAvailableTimeSlots
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.AvailableSlots

import kotlinx.android.synthetic.main.item_available_hours.view.*

class AvailableSlotsAdapter(
    context: Context, private val mListener: SelectedSlot,
    list: List<AvailableSlots>,
    private val selection:Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val mContext = context
    val mList = list
    // -1 matches no position, so no row is highlighted until the first tap.
    private var lastCheckedPos = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AvailablePickerHolder(getViewHolder(parent, R.layout.item_available_hours))
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
         mList[position].let {
             holder.itemView.tvStartTime.text = convertAvailableTimeSlots(it.startTime)
             // attribute indices within R.styleable.Theme
             val typedArray = mContext.obtainStyledAttributes(R.style.AppTheme, R.styleable.Theme)
             // A missing attribute makes getDrawable return null, which clears the background.
             val backgrounddrawable = typedArray.getDrawable(1)
             val backgroundsundrawable = typedArray.getDrawable(6)
             // Falls back to 0, a fully transparent colour, if the attribute at index 4 is not
             // set.
             val textColor = typedArray.getColor(4, 0)
             if(selection) {
                 // Both branches set the background and the colour because recycled holders keep
                 // whatever the last bind applied.
                 if (lastCheckedPos == position) {
                     holder.itemView.tvStartTime.background = backgrounddrawable
                     holder.itemView.tvStartTime.setTextColor(mContext.color_(R.color.white))
                 } else {
                     holder.itemView.tvStartTime.background =
                         ContextCompat.getDrawable(mContext, R.drawable.time_rounded_corner)
                     holder.itemView.tvStartTime.setTextColor(mContext.color_(R.color.steel))
                 }
             } else {
                 holder.itemView.tvStartTime.background = backgroundsundrawable
                 holder.itemView.tvStartTime.setTextColor(textColor)
             }

            // Placed after every read, because a TypedArray can't be used once it has been
            // recycled.
            typedArray.recycle()
         }
    }

    inner class AvailablePickerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                if(selection) {
                lastCheckedPos = adapterPosition

                mListener.onSelection(mList[adapterPosition])
                // Rebinds every row so the row highlighted before drops back to
                // time_rounded_corner and steel text.
                notifyDataSetChanged()
                }
            }
        }
    }

    // Implemented by the owner of the adapter; it is called once per tap, and only in selection
    // mode.
    interface SelectedSlot {
        fun onSelection(availableSlots: AvailableSlots)
    }
}
