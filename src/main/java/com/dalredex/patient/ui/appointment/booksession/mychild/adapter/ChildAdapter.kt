package com.dalredex.patient.ui.appointment.booksession.mychild.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.R

/**
 * Lists the user's children by name on the My Child screen. It shows the list instance it is
 * given, so changes to that list show after a notify call.
 */
class ChildAdapter(
    val mContext: Context,
    val mList: ArrayList<String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_child, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ChildViewHolder) {
            holder.bind(mList[position])
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    inner class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvChildName: TextView = itemView.findViewById(R.id.tvChildName)

        fun bind(name: String) {
            tvChildName.text = name
        }
    }
}
