/*
 * Shows a list of GenderData items as checkboxes and reports each tap back to the caller. The
 * adapter itself is the click listener for every row's checkbox. bind stores the row position in
 * the checkbox tag, and onClick reads that tag to update the matching item's isChecked flag and
 * pass the item and its new state to onGetData.
 */
package com.dalredex.patient.ui.appointment.mysessions.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.GenderData

class SessionAdapter(mDataList: ArrayList<GenderData>,
                     var onGetData: (genderData: GenderData,isSelected:Boolean) -> Unit) : androidx.recyclerview.widget.RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    /**
     * Holds the same list object the caller passed in, so the isChecked changes made in onClick
     * are visible to the caller.
     */
    val mList: ArrayList<GenderData> = mDataList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GenderViewHolder(getViewHolder(parent,R.layout.item_languages),this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is GenderViewHolder -> {
                val bookingData = mList[position]
                holder.bind(bookingData)
            }
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Relies on the tag set in bind: the view must be a CheckBox carrying an Int position, or the
     * casts throw.
     */
    override fun onClick(v: View) {
        if((v as CheckBox).isChecked){
            mList[v.tag as Int].isChecked=true
            onGetData.invoke(mList[v.tag as Int],true)
        }else{
            mList[v.tag as Int].isChecked=false
            onGetData.invoke(mList[v.tag as Int],false)

        }
    }

    inner class GenderViewHolder(itemView: View, listener: View.OnClickListener) : RecyclerView.ViewHolder(itemView){

        private val checkbox: CheckBox = itemView.findViewById(R.id.chkSelected)

        init {
            checkbox.setOnClickListener(listener)
        }

        fun bind(model: GenderData) {

            checkbox.text = model.genderName
            checkbox.tag = adapterPosition
            checkbox.isChecked = model.isChecked
        }

    }
}
