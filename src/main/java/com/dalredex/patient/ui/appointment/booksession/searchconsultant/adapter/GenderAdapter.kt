/*
 * Shows a list of GenderData entries as checkbox rows and reports each tick or untick to the
 * caller through onGetData. The adapter is also the click listener for every row's checkbox. bind
 * stores the row position in the checkbox tag, and onClick uses that tag to find the list entry,
 * write the new checked state into it, and then call the callback. Because the checked state is
 * kept in mList, a recycled row gets its correct tick back on the next bind.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.GenderData

class GenderAdapter(
    val mList: ArrayList<GenderData>,
    var onGetData: (GenderData, isSelected: Boolean) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : RecyclerView.ViewHolder =
        GenderViewHolder(
            getViewHolder(this, parent, R.layout.item_languages),
            this@GenderAdapter
        )


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GenderViewHolder) {
            val data = mList[position]
            holder.bind(data)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * The cast to CheckBox works because this listener is only attached to the chkSelected
     * checkbox in GenderViewHolder.
     */
    override fun onClick(v: View) {
        val checkbox = v as CheckBox
        if (checkbox.isChecked) {
            // The entry is updated before onGetData runs, so the callback sees the new isChecked
            // value.
            mList[v.tag as Int].isChecked = true
            onGetData(mList[v.tag as Int], true)
        } else {
            mList[v.tag as Int].isChecked = false
            onGetData(mList[v.tag as Int], false)
        }

    }

    inner class GenderViewHolder(itemView: View, listener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        private val checkbox: CheckBox = itemView.findViewById(R.id.chkSelected)

        init {
            checkbox.setOnClickListener(listener)
        }

        fun bind(model: GenderData) {
            checkbox.text = model.genderName
            // onClick reads this tag back as an Int index into mList.
            checkbox.tag = adapterPosition
            checkbox.isChecked = model.isChecked
        }

    }
}
