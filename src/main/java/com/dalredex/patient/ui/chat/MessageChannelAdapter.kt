/*
 * Shows inbox channels in a RecyclerView, one row per channel with member name, last message,
 * date, unread badge and a rounded avatar loaded through Glide. Row taps go back to the hosting
 * activity through ChatInterface. filter swaps in a new list and redraws every row.
 */
package com.dalredex.patient.ui.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.chatChannelDate
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible

class MessageChannelAdapter(var activity: InboxActivity, var mList: ArrayList<InboxChannel>)
    : RecyclerView.Adapter<MessageChannelAdapter.ChatChannelHolder>() {
    /**
     * The cast runs at construction, so an InboxActivity that does not implement ChatInterface
     * makes it throw ClassCastException.
     */
    private var mAdapterCallback: ChatInterface = activity as ChatInterface

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatChannelHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_channel, parent, false)
        return ChatChannelHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ChatChannelHolder, position: Int) {
        val itemView = holder.itemView
        val channel = mList[position]
        itemView.findViewById<TextView>(R.id.tvMemberName).text = channel.channelMember
        itemView.findViewById<TextView>(R.id.tvLastMessage).text = channel.lastMessage
        // A null lastMessageAt sets the text to null, which clears the date shown by a reused row.
        itemView.findViewById<TextView>(R.id.tvChatDate).text =
            channel.lastMessageAt?.chatChannelDate()

        // The badge shows only for a positive count, so 3 shows "3". The else branch is needed
        // because rows are recycled, and a reused row would otherwise keep an earlier badge.
        if (channel.unreadCount > 0) {
            itemView.findViewById<TextView>(R.id.tvUnreadCount).visible()
            itemView.findViewById<TextView>(R.id.tvUnreadCount).text = "${channel.unreadCount}"
        } else {
            itemView.findViewById<TextView>(R.id.tvUnreadCount).gone()
        }
        /**
         * Load Image
         */
        val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.ic_user_placeholder)
            .transform(RoundedCorners(16))
        // Loading with the application context keeps the request from being bound to the
        // activity's lifecycle.
        Glide.with(itemView.context.applicationContext)
            .load(channel.memberImage)
            .apply(requestOptions)
            .transform(CenterCrop(), RoundedCorners(16))
            .into(itemView.findViewById<ImageView>(R.id.ivMemberAvatar))

        /**
         * Set Listener
         */
        itemView.setOnClickListener {
            mAdapterCallback.intentChat(mList[position])
        }
    }

    inner class ChatChannelHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Copies the given items into a fresh ArrayList, so later changes to lstFiltred do not reach
     * the adapter. Then every row is rebound.
     */
    fun filter(lstFiltred: List<InboxChannel>) {
        mList = ArrayList()
        mList.addAll(lstFiltred)
        notifyDataSetChanged()
    }

    /**
     * The activity passed to the constructor implements this to open the chosen channel.
     */
    interface ChatInterface{
        fun intentChat(channel: InboxChannel)
    }
}
