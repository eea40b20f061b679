/*
 * Shows a list of FAQ category names in a RecyclerView, where null entries in mList become a
 * loading row rather than a category row. getItemViewType picks the row type from the entry,
 * onCreateViewHolder inflates the matching layout, and only category rows are bound and clickable.
 * A tap hands that row's FaqCategory to mListener.
 */
package com.dalredex.patient.ui.faq.faqcategory

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.ui.faq.faqcategory.model.FaqCategory

import java.util.ArrayList

class FaqCategoryAdapter(
    var mList: ArrayList<FaqCategory?>,
    var mListener: OnFaqClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_DATA = 1
        private const val TYPE_PROGRESS = 2
    }

    interface OnFaqClickListener {
        fun onClick(faqCategory: FaqCategory)
    }

    inner class ProgressHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class FaqCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // adapterPosition is NO_POSITION while the holder is not tied to a row, and
                    // the return avoids indexing mList with -1.
                    val position = adapterPosition
                    if (position == RecyclerView.NO_POSITION) return
                    // The !! relies on this holder only being created for non-null entries, since
                    // a null entry gets TYPE_PROGRESS and a ProgressHolder.
                    mListener.onClick(mList[position]!!)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_PROGRESS) {
            return ProgressHolder(getViewHolder(parent, R.layout.row_progress))
        }
        // Any view type other than TYPE_PROGRESS falls through to the category layout.
        return FaqCategoryViewHolder(getViewHolder(parent, R.layout.item_faq_category_and_question))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Loading rows are skipped because they have no data to show.
        if (holder is FaqCategoryViewHolder) {
            holder.itemView?.run {
                mList[position]!!.also { data ->
                    findViewById<TextView>(R.id.tvQuestion).text = data.name
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    // A null entry stands for the loading row at the end of the list
    override fun getItemViewType(position: Int): Int {
        return if (mList.get(position) == null) TYPE_PROGRESS else TYPE_DATA
    }
}
