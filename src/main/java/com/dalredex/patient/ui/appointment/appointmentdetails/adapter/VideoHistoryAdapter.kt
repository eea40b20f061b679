/*
 * Shows a list of video strings as rows, loading each row's cover image with Glide from that same
 * string and reporting taps through PlayereInterface. onCreateViewHolder builds each row from
 * row_video_history via getViewHolder and wraps it in VideoHistoryHolder. onBindViewHolder then
 * loads the image for the position and sets a click listener that passes that row's string to
 * performClick. The list lives in mList, which may be null; the row count is then zero.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getViewHolder
import kotlinx.android.synthetic.main.row_video_history.view.ivMediaCoverImage

class VideoHistoryAdapter(
    mediaObjects: ArrayList<String>?,
    private val mListener: PlayereInterface,
    context: Activity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var mediaCoverImage: ImageView
    /**
     * Read by getItemCount and onBindViewHolder, so a replaced list should be followed by a notify
     * call for rows to refresh.
     */
    var mList: ArrayList<String>? = null
    var ctx: Activity

    init {
        this.mList = mediaObjects
        this.ctx = context
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VideoHistoryHolder(getViewHolder(parent, R.layout.row_video_history))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only VideoHistoryHolder is matched; any other holder type is left unbound.
        when (holder) {
            is VideoHistoryHolder -> {
                with(holder) {
                    with(itemView) {
                        val requestOptions = RequestOptions()

                        mList?.let { list ->
                            Glide.with(ctx)
                                .load(list[position])
                                .apply(requestOptions)
                                .thumbnail(
                                    Glide.with(ctx)
                                        .load(mList?.get(position))
                                )
                                .into(ivMediaCoverImage)
                            // Each bind replaces the previous listener, so a recycled row always
                            // reports its current position's string.
                            holder.itemView.setOnClickListener { mListener.performClick(list[position]) }
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list yields 0, so onBindViewHolder never runs and list[position] cannot be
        // reached without a list.
        return mList?.count() ?: 0
    }

    interface PlayereInterface {
        fun performClick(videoUrl: String)
    }

    inner class VideoHistoryHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)
}
