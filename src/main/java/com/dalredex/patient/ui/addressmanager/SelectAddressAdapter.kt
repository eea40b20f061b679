/*
 * Lists address candidates as two text rows each and hands the tapped one back to the host
 * Context. The host must implement SelectedAddressInterface, or the cast in the constructor throws
 * ClassCastException. The adapter only displays the list it is given and never changes it.
 */
package com.dalredex.patient.ui.addressmanager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.ui.addressmanager.model.IdealPostCodeAddressModel

class SelectAddressAdapter(context: Context, val mList: List<IdealPostCodeAddressModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * The cast runs once at construction and yields a non-null value, so the safe call below
     * always reaches the host.
     */
    private var mAdapterCallback: SelectedAddressInterface? = context as SelectedAddressInterface

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_select_address, parent, false)
        return AddressManagerHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView

        itemView?.let {
            val address = mList[position]
            // Parts are joined with single spaces as they are. An empty line leaves a double
            // space, and any null part would print as the text "null".
            itemView.findViewById<TextView>(R.id.tvAddress).text =
                "${address.addressLine1} ${address.addressLine2} ${address.addressLine3}"
            itemView.findViewById<TextView>(R.id.tvCityStatePin).text = "${address.postTown} ${address.postCode}"
        }
    }


    interface SelectedAddressInterface {
        fun saveAddress(address: IdealPostCodeAddressModel)
    }

    inner class AddressManagerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The listener is set once per holder, so it is not re-added each time the row is bound.
         */
        init {
            itemView.setOnClickListener {
                // The address is looked up by the row's current adapterPosition at click time, not
                // by the position captured at bind time.
                mAdapterCallback?.saveAddress(mList[adapterPosition])
            }
        }
    }
}
