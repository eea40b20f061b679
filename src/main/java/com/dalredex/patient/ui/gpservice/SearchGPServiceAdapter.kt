/*
 * Feeds a RecyclerView with GP surgery rows. A placeholder surgery with id -1 serves as a progress
 * row at the end of the list while more results load. The owner replaces, appends or clears the
 * list and adds or removes the placeholder, and each method sends the matching change notice. Taps
 * on real rows go to the hosting context, which must implement SearchGpInterface.
 */
package com.dalredex.patient.ui.gpservice

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.commons.extensions.textCapitalize
import com.dalredex.patient.ui.gpservice.model.UserSurgery

class SearchGPServiceAdapter(context: Context, list: ArrayList<UserSurgery>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_DATA = 1
        private const val TYPE_PROGRESS = 2
    }

    /**
     * Holds the caller's list by reference, so appends and clears here also change the list the
     * caller passed in.
     */
    var mList = list
    var mContext = context

    // Placeholder row shown as a progress item while more results load
    private var blankSurgery = UserSurgery(-1,"","","","","","","","","")

    /**
     * The context is cast at construction, so a context that doesn't implement SearchGpInterface
     * throws ClassCastException here.
     */
    private var mAdapterCallback : SearchGpInterface = context as SearchGpInterface

    interface SearchGpInterface {
        fun selectGpService(userSurgery: UserSurgery)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_PROGRESS){
            ProgressHolder(getViewHolder(parent, R.layout.row_progress))
        } else {
            GpServiceHolder(getViewHolder(parent, R.layout.item_nhs_gp_service))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is GpServiceHolder) {
            holder.itemView?.run {
                val data = mList[position]
                findViewById<TextView>(R.id.tvGPServiceName).text = data.practiceName?.textCapitalize()
                // Missing address parts render as "null" in the template and are stripped out
                // before capitalising.
                findViewById<TextView>(R.id.tvGPServiceAddress).text =  ("${data.address}, ${data.city}, ${data.county}").replace("null, ","").replace(", null","").replace("null","").textCapitalize()
            }
        }
    }

    inner class GpServiceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                // These checks ignore taps while the row is detached or out of range, and taps on
                // the placeholder row.
                if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < mList.size && mList[adapterPosition].surgeryId != -1) {
                    mAdapterCallback.selectGpService(mList[adapterPosition])
                }
            }
        }
    }

    inner class ProgressHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any row with surgeryId -1 is drawn as the progress row.
        return if (mList[position].surgeryId == -1) TYPE_PROGRESS else TYPE_DATA
    }

    fun updateWholeList(list: ArrayList<UserSurgery>){
        this.mList = list
        notifyDataSetChanged()
    }

    fun updateList(list: ArrayList<UserSurgery>) {
        val existingItemCount = mList.size
        mList.addAll(list)
        // Example: with 20 rows and 10 added, rows 20 to 29 are announced as inserted.
        notifyItemRangeInserted(existingItemCount, mList.size - existingItemCount)
    }

    fun clearAllListData(){
        notifyItemRangeRemoved(0, mList.size)
        if (mList.size > 0) {
            mList.clear()
        }
    }

    fun insertBlankData() {
        mList.add(blankSurgery)
        notifyItemInserted(mList.size - 1)
    }

    fun removeBlankData() {
        mList.remove(blankSurgery)
        // When the placeholder was last, the new size equals its old index. Example: with 11 rows
        // it sat at index 10, and the size is now 10.
        notifyItemRemoved(mList.size)
    }
}
