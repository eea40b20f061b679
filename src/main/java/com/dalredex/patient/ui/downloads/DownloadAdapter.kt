/*
 * Shows a list of downloadable documents in a RecyclerView, where each null entry in the list
 * appears as a loading row instead of a document. getItemViewType chooses the row type from the
 * list entry, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills document
 * rows with an icon, a type label, the provider and a formatted date. Tapping a document row
 * passes its model to the onClick callback. Every method reads mList directly, so changes to the
 * list only show on screen after the matching RecyclerView notify call.
 */
package com.dalredex.patient.ui.downloads

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getDateFormatFromDate
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.downloads.model.DownloadModel

/**
 * mList may hold nulls as loading placeholders, and onClick receives the non-null model of a
 * tapped row.
 */
class DownloadAdapter(
    var mList: ArrayList<DownloadModel?>,
    var onClick: (DownloadModel) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These two values only need to differ, because getItemViewType returns them and
     * onCreateViewHolder compares against them.
     */
    companion object {
        private const val TYPE_DATA = 1
        private const val TYPE_PROGRESS = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // Any view type other than TYPE_PROGRESS gets the document layout.
        return if (viewType == TYPE_PROGRESS) {
            val view: View = getViewHolder(parent, R.layout.row_progress)
            ProgressHolder(view)
        } else {
            val view: View = getViewHolder(parent, R.layout.item_download)
            DownloadViewHolder(view)
        }
    }

    // A null entry stands for the loading row
    override fun getItemViewType(position: Int): Int {
        // For example, a list of [a, b, null] gives types 1, 1, 2, so the loader is the last row.
        return if (mList[position] == null) TYPE_PROGRESS
        else TYPE_DATA
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    inner class DownloadViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // adapterPosition is NO_POSITION while the row is being removed or awaiting
                    // layout. The size check guards against a list that shrank before the click
                    // was handled.
                    if (adapterPosition != RecyclerView.NO_POSITION && adapterPosition < itemCount) {
                        val modelObj = mList[adapterPosition]
                        // The entry at this position may have been replaced by a null placeholder
                        // since binding, so the callback only fires for a real model.
                        if (modelObj != null) {
                            onClick.invoke(modelObj)
                        }
                    }
                }
            })
        }
    }

    inner class ProgressHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView)


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DownloadViewHolder) {
            val itemView = holder.itemView
            // The non-null assertion depends on getItemViewType, which only gives
            // DownloadViewHolder to positions whose entry is non-null.
            val model = mList.get(position)!!
            // Rows are recycled, so the label is cleared first. A type that matches no branch
            // below then cannot keep another row's text.
            itemView.findViewById<TextView>(R.id.tvDownloadFileType).text = ""
            when (model.fileType) {
                "referral_letter" -> {
                    // Every branch sets the same download icon. Keeping it in each branch means
                    // any later icon change stays per type.
                    itemView.findViewById<ImageView>(R.id.ivDownloadImage)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.ic_icdownload
                            )
                        )
                    itemView.findViewById<TextView>(R.id.tvDownloadFileType).text =
                        itemView.context.string_(R.string.text_download_referral_note)
                }

                "prescription" -> {
                    itemView.findViewById<ImageView>(R.id.ivDownloadImage)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.ic_icdownload
                            )
                        )
                    itemView.findViewById<TextView>(R.id.tvDownloadFileType).text =
                        itemView.context.string_(R.string.text_download_prescription)
                }

                "fit_note" -> {
                    itemView.findViewById<ImageView>(R.id.ivDownloadImage)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.ic_icdownload
                            )
                        )
                    itemView.findViewById<TextView>(R.id.tvDownloadFileType).text =
                        itemView.context.string_(R.string.text_download_sick_note)
                }
                "fit_to_fly_certificate",
                "test_results",
                "invoice",
                "membership" -> {
                    // These four types share one branch, and the inner when picks the label.
                    // "invoice" matches none of the inner cases and falls to its else, so it shows
                    // text_download_other.
                    itemView.findViewById<ImageView>(R.id.ivDownloadImage)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.ic_icdownload
                            )
                        )
                    when (model.fileType) {
                        "fit_to_fly_certificate" -> itemView.findViewById<TextView>(
                            R.id.tvDownloadFileType
                        ).text =
                            itemView.context.string_(R.string.text_fit_to_fly_type)

                        "test_results" -> itemView.findViewById<TextView>(
                            R.id.tvDownloadFileType
                        ).text =
                            itemView.context.string_(R.string.text_test_results_type)

                        "membership" -> {
                            itemView.findViewById<TextView>(R.id.tvDownloadFileType).text =
                                itemView.context.string_(R.string.text_download_membership)
                        }
                        else -> {
                            itemView.findViewById<TextView>(R.id.tvDownloadFileType).text =
                                itemView.context.string_(R.string.text_download_other)
                        }
                    }
                }
                else -> {
                    // A fileType that is not listed above, including null, gets the icon and no
                    // label.
                    itemView.findViewById<ImageView>(R.id.ivDownloadImage)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                itemView.context,
                                R.drawable.ic_icdownload
                            )
                        )
                    itemView.findViewById<TextView>(R.id.tvDownloadFileType).text = ""
                }
            }

            itemView.findViewById<TextView>(R.id.tvProvidedBy).text = "by ${model.providedBy}"
            // The date text comes from the getDateFormatFromDate extension applied to
            // fileCreatedUtcTime.
            itemView.findViewById<TextView>(R.id.tvFileDate).text =
                model.fileCreatedUtcTime.getDateFormatFromDate()
        }
    }


    interface DownloadClickListener {
        fun onClick(model: DownloadModel)
    }


}
