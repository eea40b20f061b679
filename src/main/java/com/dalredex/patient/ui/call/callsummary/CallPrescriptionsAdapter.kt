/*
 * Shows prescribed drugs as checkable rows with name, quantity and a pound price, and reports
 * every check change to the host activity through DrugInterface with the drug's price and id.
 * Checked state lives on each CallDrugs item in mList, so rebinding a row restores it and
 * unCheckBoxes can reset it all at once.
 */
package com.dalredex.patient.ui.call.callsummary

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.ui.appointment.model.CallDrugs

import kotlinx.android.synthetic.main.item_call_drugs.view.*

class CallPrescriptionsAdapter(activity: CallSummaryActivity, val mList: ArrayList<CallDrugs>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The host activity must implement DrugInterface, otherwise this cast throws
    // ClassCastException when the adapter is constructed.
    private var mAdapterCallback: DrugInterface = activity as DrugInterface

    // Clears the checked flag on every item, reporting each one that was checked, then redraws
    // all rows so bound views match the cleared data.
    fun unCheckBoxes() {
        for (x in 0 until mList.size) {
            // A missing price is reported as 0.0, matching the cost shown for that row.
            if (mList[x].isCheck) mAdapterCallback.drugCheck(false, mList[x].price ?: 0.0, mList[x].drugId)
            mList[x].isCheck = false
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = getViewHolder(parent, R.layout.item_call_drugs)
        return DrugHolder(viewHolder)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        itemView?.run {
            val callDrug = mList[position]
            chkCallDrug.text = callDrug.drugName
            val typeface = Typeface.createFromAsset(context.assets, "fonts/poppins_medium.ttf")
            chkCallDrug.typeface = typeface
            tvDrugQuantity.text = "QTY : ${callDrug.quantity}"
            // Price to two decimals, e.g. 4.5 shows as £4.50 and a null price as £0.00.
            tvDrugCost.text = "£" + String.format("%.2f", callDrug.price ?: 0.0)
            // The listener is detached first so that setting isChecked on a recycled row does not
            // fire the previous item's listener and send a false callback.
            chkCallDrug.setOnCheckedChangeListener(null)
            chkCallDrug.isChecked = callDrug.isCheck
            chkCallDrug.setOnCheckedChangeListener { _, isChecked ->
                callDrug.isCheck = isChecked
                mAdapterCallback.drugCheck(isChecked, callDrug.price ?: 0.0, callDrug.drugId)
            }
        }

    }

    interface DrugInterface {

        fun drugCheck(isChecked: Boolean, price: Double, drugId: Int)

    }

    inner class DrugHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
