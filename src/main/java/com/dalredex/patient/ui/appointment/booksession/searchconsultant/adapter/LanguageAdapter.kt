/*
 * Shows LanguageData entries as checkbox rows. Any null entry in mList is drawn as a loading row
 * instead. getItemViewType chooses the row type, and onCreateViewHolder inflates row_progress or
 * item_languages to match. Binding and clicks work as in a tag-indexed checkbox list: bind puts
 * the position in the checkbox tag, and onClick writes the checked state into that entry before
 * calling onGetData.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.LanguageData

class LanguageAdapter(
    val mList: ArrayList<LanguageData?>,
    var onGetData: (LanguageData?, isSelected: Boolean) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : RecyclerView.ViewHolder {
        return if (viewType == TYPE_PROGRESS) {
            return ProgressHolder(getViewHolder(this, parent, R.layout.row_progress))
        } else {
            LanguageViewHolder(
                getViewHolder(this, parent, R.layout.item_languages),
                this@LanguageAdapter
            )
        }
    }


    /**
     * Progress rows and null entries are skipped, so a loading row shows only its layout.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LanguageViewHolder) {
            val data = mList[position]
            if (data != null)
                holder.bind(data)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * For example, with mList [English, Hindi, null], positions 0 and 1 get TYPE_DATA and position
     * 2 gets TYPE_PROGRESS.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mList[position] == null)
            TYPE_PROGRESS
        else
            TYPE_DATA
    }

    override fun onClick(v: View) {
        val checkbox = v as CheckBox
        if (checkbox.isChecked) {
            // The safe call leaves a null entry unchanged, and onGetData then receives null along
            // with the checked state.
            mList[v.tag as Int]?.isChecked = true
            onGetData(mList[v.tag as Int], true)
        } else {
            mList[v.tag as Int]?.isChecked = false
            onGetData(mList[v.tag as Int], false)
        }

    }

    inner class LanguageViewHolder(itemView: View, listener: View.OnClickListener) :
        RecyclerView.ViewHolder(itemView) {
        private val checkbox: CheckBox = itemView.findViewById(R.id.chkSelected)

        init {
            checkbox.setOnClickListener(listener)
        }

        fun bind(model: LanguageData) {
            checkbox.text = model.language_name
            checkbox.tag = adapterPosition
            checkbox.isChecked = model.isChecked
        }

    }

    inner class ProgressHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * These constants only need to differ from each other, because getItemViewType and
     * onCreateViewHolder compare against them.
     */
    companion object {
        private const val TYPE_DATA = 1
        private const val TYPE_PROGRESS = 2
    }
}
