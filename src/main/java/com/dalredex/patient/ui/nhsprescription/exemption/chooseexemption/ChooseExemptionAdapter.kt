/*
 * Lists prescription exemptions as radio-style rows, showing each item's index and criteria and
 * highlighting the one flagged isExemptionSelected. Selection is stored on the Exemption items
 * themselves: a tap clears every flag, reports the tapped item's index and criteria to
 * UpdateExemption.onUpdate, sets its flag and redraws all rows. updateList swaps in a new list and
 * refreshes, after which the highlighting follows the new items' flags.
 */
package com.dalredex.patient.ui.nhsprescription.exemption.chooseexemption

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.ui.nhsprescription.exemption.model.Exemption
import kotlinx.android.synthetic.main.item_choose_exemption.view.*

class ChooseExemptionAdapter(
    exemptions: ArrayList<Exemption>,
    listener: UpdateExemption
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var mList: ArrayList<Exemption> = exemptions

    var mListener: UpdateExemption = listener

    interface UpdateExemption {
        fun onUpdate(exemption: String,criteria: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ExemptionHolder(
            getViewHolder(this, parent, R.layout.item_choose_exemption)
        )
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    // Keeps the caller's list object as is, so later taps change the flags on the caller's own
    // items.
    fun updateList(exemptions: ArrayList<Exemption>){
        this.mList = exemptions
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        holder.itemView?.run {
            val mItem = mList[position]
            tvExemptionIndex.text = mItem.index
            tvExemptionCriteria.text = mItem.criteria

            if(mItem.isExemptionSelected){
                linExemption.setBackgroundResource(R.drawable.priory_disabled_time_slot)
                ivSelectExemption.setImageResource(R.drawable.ic_icradio)
            }else{
                linExemption.setBackgroundResource(R.drawable.edittext_with_radius_border_bg)
                ivSelectExemption.setImageResource(R.drawable.ic_icradiooff)
            }
        }
    }


    inner class ExemptionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {

            itemView.setOnClickListener {

                val position = adapterPosition
                // Ignores taps that arrive while the row has no adapter position, such as during a
                // data refresh.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener

                for(i in 0 until mList.size){
                    mList[i].isExemptionSelected = false
                }
                // The listener runs before the new flag is set, so at that moment no item in the
                // list is marked selected.
                mListener.onUpdate(mList[position].index,mList[position].criteria)
                mList[position].isExemptionSelected = true
                notifyDataSetChanged()
            }
        }
    }
}
