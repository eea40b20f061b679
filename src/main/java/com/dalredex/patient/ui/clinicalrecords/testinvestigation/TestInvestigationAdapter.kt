/*
 * Shows investigations in a RecyclerView, where a null entry in the list becomes a progress row
 * and every other entry becomes a data row. A data row shows the name, a formatted date and an
 * HTML description that opens or closes on tap. A tap flips the item's showDescription flag and
 * refreshes the list, and binding reads that flag to set the description's visibility and the
 * arrow's rotation.
 */
package com.dalredex.patient.ui.clinicalrecords.testinvestigation

import android.os.Build
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.convertInvestigationDate
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.ui.clinicalrecords.model.Investigation
import kotlinx.android.synthetic.main.item_test_investigation.view.*

class TestInvestigationAdapter(list: ArrayList<Investigation?>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Holds the caller's list itself, not a copy, so the caller's later changes show up after a
    // notify call.
    val mList: ArrayList<Investigation?> = list

    private val TYPE_DATA = 1
    private val TYPE_PROGRESS = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_PROGRESS) ProgressHolder(getViewHolder(parent, R.layout.row_progress))
        else AcuteMedicationHolder(getViewHolder(parent, R.layout.item_test_investigation))
    }

    override fun getItemViewType(position: Int): Int {
        // A null entry marks where the progress row goes.
        return if (mList[position] == null) TYPE_PROGRESS else TYPE_DATA
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AcuteMedicationHolder) {
            val itemView = holder.itemView
            if (itemView != null) {
                // The `!!` relies on getItemViewType having given this holder type only to
                // non-null entries.
                val data = mList[position]!!

                itemView.tvInvestigation.text = data.name
                itemView.tvInvestigationDate.text = data.takenOn.convertInvestigationDate()

                // The first item shows its description by default, so its flag is inverted
                if (position == 0) {
                    // For example, position 0 with the flag false shows the description with the
                    // arrow at 180f, and one tap sets the flag to true, which hides the
                    // description and sets the arrow to 0f.
                    itemView.tvInvestigationDescription.visibility =
                        if (data.showDescription) View.GONE else View.VISIBLE

                    itemView.ivInvestigationArrow.rotation = if (data.showDescription) 0f else 180f
                } else {
                    itemView.tvInvestigationDescription.visibility =
                        if (data.showDescription) View.VISIBLE else View.GONE

                    itemView.ivInvestigationArrow.rotation = if (data.showDescription) 180f else 0f

                }

                // FROM_HTML_MODE_COMPACT needs API 24 (N), so older devices use the one-argument
                // fromHtml.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    itemView.tvInvestigationDescription.text = Html.fromHtml(
                        data.description,
                        Html.FROM_HTML_MODE_COMPACT
                    )
                } else {
                    itemView.tvInvestigationDescription.text =
                        Html.fromHtml(data.description)
                }
            }
        }
    }

    inner class ProgressHolder internal constructor(itemView: View) :
            RecyclerView.ViewHolder(itemView)

    inner class AcuteMedicationHolder internal constructor(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // NO_POSITION means the holder no longer maps to a list entry, so there is no
                    // item whose flag could be flipped.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    val data = mList[adapterPosition]!!
                    data.showDescription = !data.showDescription
                    // Rebinding every row applies the new flag to the description's visibility and
                    // the arrow's rotation.
                    notifyDataSetChanged()
                }
            })
        }
    }
}
