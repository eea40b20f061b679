/*
 * Shows ID-proof files in a RecyclerView, using one of three row layouts picked from each model's
 * itemType. Default rows send taps to the listener's choose-file callback. File rows send delete
 * taps with their position and the model's existFileUrlId. With isFromProfile set, file rows load
 * existFileUrl and show a verification label from VerifiedUser, and delete is hidden for verified
 * users. Otherwise they load the local file with no status handling. updateList swaps the backing
 * list and rebinds every row.
 */
package com.dalredex.patient.ui.auth.signup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.dpToPx
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.auth.signup.model.IdProofFileModel
import com.dalredex.patient.ui.base.VerifiedUser

import kotlinx.android.synthetic.main.item_signup_idproof.view.*

import java.util.ArrayList

class PhotoIdProofAdapter(
    var mList: ArrayList<IdProofFileModel>,
    val mListener: IdProofItemListener,
    private val isFromProfile: Boolean = false,
    var isItemClickable: Boolean = true
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val DEFAULT_VIEW_TYPE = 0
        const val UPLOADED_FILE_VIEW_TYPE = 1
        const val SIGNUP_FILE_VIEW_TYPE = 2
    }
    /**
     * Callbacks the rows raise. The adapter never changes mList itself, so after a delete the host
     * must pass the new list back through updateList.
     */
    interface IdProofItemListener {
        fun onClickOfChooseFile()
        fun onDeleteOfFile(adapterPosition: Int, existFileId: Int)
    }

    /**
     * The new list is kept by reference, not copied. notifyDataSetChanged redraws all rows, since
     * no per-item diff is computed.
     */
    fun updateList(updatedList: ArrayList<IdProofFileModel>) {
        mList = updatedList
        notifyDataSetChanged()
    }

    /**
     * viewType comes from getItemViewType. Both file types share PhotoIdProofViewHolder and differ
     * only in layout. Any other value, including DEFAULT_VIEW_TYPE, gets the default holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == UPLOADED_FILE_VIEW_TYPE) {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_signup_idproof, parent, false)
            holder = PhotoIdProofViewHolder(view)
        } else if (viewType == SIGNUP_FILE_VIEW_TYPE) {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_signup_idproof_1, parent, false)
            holder = PhotoIdProofViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_signup_idproof_default, parent, false)
            holder = PhotoIdProofDefaultViewHolder(view)
        }
        return holder
    }

    /**
     * Maps the model's raw itemType to a view type. 1 gives UPLOADED_FILE_VIEW_TYPE and 2 gives
     * SIGNUP_FILE_VIEW_TYPE. Any other value, such as 0 or 5, gives the default choose-file row.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            mList[position].itemType == 1 -> {
                UPLOADED_FILE_VIEW_TYPE
            }
            mList[position].itemType == 2 -> {
                SIGNUP_FILE_VIEW_TYPE
            }
            else -> {
                DEFAULT_VIEW_TYPE
            }
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Default rows need no binding, because their only behaviour is the click listener set in
        // their holder.
        if (holder is PhotoIdProofViewHolder) {
            val itemView = holder.itemView
            val model = mList[position]
            if (isFromProfile) {
                if (model.isPDF) {
                    itemView.ivDocument.setImageResource(R.drawable.ic_file_upload)
                } else {
                    // thumbnail(0.05f) first shows a copy at 5% of full size while the full image
                    // loads. The 10 dp corner radius is turned into pixels by dpToPx before it
                    // goes to RoundedCorners.
                    Glide
                        .with(itemView.context)
                        .load(model.existFileUrl)
                        .thumbnail(0.05f)
                        .apply(
                            RequestOptions()
                                .transform(RoundedCorners(dpToPx(10)))
                        )
                        .into(itemView.ivDocument)
                }

                // Verified users see the status label and cannot delete the file
                itemView.tvFileName.isVisible =
                    VerifiedUser.doesUserVerified(itemView.tvFileName.context)
                // The text is chosen from the same verification check that sets visibility and the
                // delete button's state.
                itemView.tvFileName.text =
                    if (VerifiedUser.doesUserVerified(itemView.tvFileName.context))
                        itemView.context.getString(R.string.text_verified) else itemView.context.getString(
                        R.string.not_verified
                    )

                if (VerifiedUser.doesUserVerified(itemView.tvFileName.context)) {
                    itemView.ibDeleteFile.gone()
                } else {
                    itemView.ibDeleteFile.visible()
                }
            } else {
                if (model.isPDF) {
                    itemView.ivDocument.setImageResource(R.drawable.ic_file_upload)
                } else {
                    // Here RoundedCorners gets 10 directly as a pixel radius, with no dp
                    // conversion. This branch sets no status label or delete visibility, so both
                    // keep whatever the layout or a recycled bind left.
                    Glide
                        .with(itemView.context)
                        .load(model.file)
                        .apply(RequestOptions().transform(RoundedCorners(10)))
                        .into(itemView.ivDocument)
                }
            }
        }

    }

    inner class PhotoIdProofDefaultViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * The whole row is the tap target for choosing a new file.
         */
        init {
            itemView.setOnClickListener {
                mListener.onClickOfChooseFile()
            }
        }
    }

    inner class PhotoIdProofViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.ibDeleteFile.setOnClickListener {
                // adapterPosition can be NO_POSITION (-1) after the row is removed or before
                // layout updates. Returning early stops mList from being indexed with -1.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                mListener.onDeleteOfFile(position, mList[position].existFileUrlId)
            }
        }
    }
}
