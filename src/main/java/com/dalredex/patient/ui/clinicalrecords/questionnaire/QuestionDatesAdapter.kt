/*
 * Shows one row per questionnaire date string, formatted through getQueDateFormat, and reports row
 * taps by position. Taps go to the OutcomeQuestionsDateActivity passed in, through its
 * QueDateInterface, and that activity turns the position into the question set for that date.
 */
package com.dalredex.patient.ui.clinicalrecords.questionnaire

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getQueDateFormat
import kotlinx.android.synthetic.main.item_que_dates.view.*

class QuestionDatesAdapter(activity: OutcomeQuestionsDateActivity, val mList: ArrayList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    // Stored as the interface type, so holders reach the activity only through onDateClick.
    private var mAdapterCallback: QueDateInterface = activity

    inner class QueDatesHolder(itemView: View) : RecyclerView.ViewHolder(itemView)  {
        init {
            itemView.setOnClickListener(View.OnClickListener {
                // adapterPosition is read when the row is tapped, not when it is bound, so it
                // gives the row's current index. It can be RecyclerView.NO_POSITION (-1) while the
                // row is being removed.
                mAdapterCallback.onDateClick(adapterPosition)
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_que_dates, parent, false)
        return QueDatesHolder(view)
    }

    override fun getItemCount(): Int = mList.size


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is  QueDatesHolder){
            holder.itemView.tvDate.text = getQueDateFormat(mList[position])
        }
    }

    interface QueDateInterface  {
        fun onDateClick(position: Int)

    }
}
