/*
 * Shows medical-condition read codes in a RecyclerView with at most one row selected, and a
 * loading row while more results arrive. Rows whose readCodeId is -1 use the progress layout. All
 * other rows show a description and a checkbox. Callers append pages with updateList, replace the
 * list with updateWholeList, and wrap page loads in insertBlankData and removeBlankData. Clicking
 * a row toggles its selection, clears the previously selected row, and reports the code or null
 * through SelectReadCode.
 */
package com.dalredex.patient.ui.clinicalrecords.familyhistory.addfamilyhistory

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.ui.clinicalrecords.model.MedicalConditionReadCode

import kotlinx.android.synthetic.main.item_readcodes_view.view.*

class ReadCodeAdapter(private var mDataList: ArrayList<MedicalConditionReadCode>, private val mListener: SelectReadCode,
                      private val needToShowCheckBox: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Receives the chosen code on selection, or null when the selected row is tapped again to
    // deselect it.
    interface SelectReadCode {
        fun onReadCodeSelection(readCodeData: MedicalConditionReadCode?)
    }

    companion object {
        private const val TYPE_DATA = 1
        private const val TYPE_PROGRESS = 2
    }

    // Placeholder row (readCodeId -1) shown as the loading indicator
    private val blankData: MedicalConditionReadCode =
            MedicalConditionReadCode(-1, "", "", "", "")
    // Index of the selected row, or -1 when none, so a new click can clear the old row without
    // scanning the list; reset whenever the list is replaced or cleared.
    private var lastSelectedPosition: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_PROGRESS)
            ProgressHolder(getViewHolder(parent, R.layout.row_progress))
        else
            MedicalConditionViewHolder(getViewHolder(parent, R.layout.item_readcodes_view))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MedicalConditionViewHolder) {
            holder.itemView.apply {
                val dataItem = mDataList[position]
                tvDescription.text = dataItem.description
                // INVISIBLE rather than GONE keeps the checkbox's space in the row layout.
                chkSelected.visibility = if (needToShowCheckBox) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
                // Check state is re-read from the model on every bind because holders are recycled
                // across rows.
                chkSelected.isChecked = dataItem.isSelected
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The -1 id is how the blankData placeholder is recognised; any entry with that id renders
        // as a progress row.
        return if (mDataList[position].readCodeId == -1) {
            TYPE_PROGRESS

        } else {
            TYPE_DATA
        }
    }

    override fun getItemCount(): Int = mDataList.size

    fun updateWholeList(dataList: ArrayList<MedicalConditionReadCode>) {
        lastSelectedPosition = -1
        mDataList = dataList
        notifyDataSetChanged()
    }

    fun updateList(list: ArrayList<MedicalConditionReadCode>) {
        // The inserted range starts at the old size: 20 items plus 10 new gives
        // notifyItemRangeInserted(20, 10).
        val startIndex = mDataList.size
        mDataList.addAll(list)
        notifyItemRangeInserted(startIndex, mDataList.size - startIndex)
    }

    fun clearAllListData() {
        lastSelectedPosition = -1
        // Notified with the old size before the list is emptied.
        notifyItemRangeRemoved(0, mDataList.size)
        if (mDataList.size > 0) {
            mDataList.clear()
        }
    }

    fun insertBlankData() {
        mDataList.add(blankData)
        // The placeholder is appended at the end, so its position is size - 1.
        notifyItemInserted(mDataList.size - 1)

    }

    fun removeBlankData() {
        mDataList.remove(blankData)
        // After removal the old last index equals the new size: 11 items with the placeholder last
        // become 10, and position 10 is reported removed, which relies on the placeholder having
        // been the last entry.
        notifyItemRemoved(mDataList.size)

    }

    inner class MedicalConditionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {


                // Ignores clicks from a holder with no position (-1), a position past the list
                // end, and the placeholder row.
                if (adapterPosition != -1 && adapterPosition < mDataList.size && mDataList[adapterPosition].readCodeId != -1) {

                    // Only the old row is rebound; the clicked row's checkbox is set directly
                    // below.
                    if (lastSelectedPosition != -1 && lastSelectedPosition != adapterPosition) {
                        mDataList[lastSelectedPosition].isSelected = false
                        notifyItemChanged(lastSelectedPosition)
                    }

                    // Tapping an already selected row deselects it, clears lastSelectedPosition
                    // and reports null.
                    if (!mDataList[adapterPosition].isSelected) {
                        itemView.chkSelected.isChecked = true
                        mDataList[adapterPosition].isSelected = true
                        lastSelectedPosition = adapterPosition
                        mListener.onReadCodeSelection(mDataList[adapterPosition])

                    } else {
                        mDataList[adapterPosition].isSelected = false
                        lastSelectedPosition = -1
                        itemView.chkSelected.isChecked = false
                        mListener.onReadCodeSelection(null)

                    }
                }
            }

        }
    }

    inner class ProgressHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
