/*
 * Shows a chat conversation in a RecyclerView, with the user's own messages in the right-hand
 * layout and everyone else's in the left-hand one. getItemViewType picks the layout from isOwner.
 * A full bind fills the date and chooses one of three looks from the first attachment: plain text,
 * an image, or a document card (decided by the URL's file extension). A partial bind with an Int
 * payload updates only the download progress of a left-hand document row. Taps are passed to
 * callView for full-screen viewing, the write-permission check and downloading.
 */
package com.dalredex.patient.ui.chat

import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.chatMessageDate
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.call.incomingcall.IncomingCallPresenter
import com.google.gson.Gson
import kotlinx.android.synthetic.main.item_chat_left.view.*
import kotlinx.android.synthetic.main.item_chat_right.view.*

class ChatInAdapter(
    var activity: ChatActivity,
    list: ArrayList<Chat>,
    memberImage: String?,
    val callView: IncomingCallPresenter.View
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Returned by getItemViewType and checked in onCreateViewHolder; any value other than
    // IS_SENDER inflates the left layout.
    companion object {
        private const val IS_SENDER = 1
        private const val IS_RECEIVER = 2
    }

    // Holds the same list object that was passed in, so changes made elsewhere show up here;
    // holders index it by adapterPosition when clicked.
    val mList: ArrayList<Chat> = list
    // Avatar URL loaded into every left-hand row; the same one is used for all received messages.
    val image: String? = memberImage

    // An attachment counts as a document when its URL extension is one of these, e.g.
    // "files/report.pdf?sig=1" gives "pdf" and a document card, while ".jpg" gives the image view.
    private val docFiles = arrayOf("pdf", "doc", "docx", "csv", "xl", "xls")
    // Rewritten on each full bind of a row with attachments and read only within that bind, so it
    // just keeps the last bound row's value.
    private var extension: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == IS_SENDER) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_chat_right, parent, false)
            ChatRightHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_chat_left, parent, false)
            ChatLeftHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    // A partial bind reacts only to left rows that have attachments; the first payload must be an
    // Int from 0 to 100, or the cast fails. Right holders ignore payloads. An empty payload list
    // falls back to the full bind.
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isNotEmpty()) {
            when (holder) {
                is ChatLeftHolder -> {
                    holder.apply {
                        val chat = mList[position]
                        if (chat.attachments.size > 0) {
                            // The row is switched to the document card without checking the
                            // extension again; the progress update is assumed to be for a
                            // document.
                            itemView.findViewById<ImageView>(R.id.ivReceiverAttachment).gone()
                            itemView.findViewById<RelativeLayout>(R.id.rlChatMessageRemoteDocumentBg).visible()
                            // the payload carries the download progress in percent
                            val percentage = payloads[0] as Int
                            itemView.findViewById<ProgressBar>(R.id.downloadProgressRemote).progress =
                                percentage

                            itemView.findViewById<ImageView>(R.id.ibDownloadFileRemote).gone()

                            // A one-second countdown whose onFinish hides the bar, so a finished
                            // download keeps its full bar visible briefly; it is started only at
                            // 100 percent.
                            var timer = object : CountDownTimer(1000, 1000) {
                                override fun onTick(miliseconds: Long) {

                                }

                                override fun onFinish() {
                                    // After a second the view may have been recycled for another
                                    // row, so the bar is hidden only if this holder's position
                                    // still maps to the same Chat object; getOrNull returns null
                                    // for NO_POSITION (-1) or a shortened list.
                                    if (mList.getOrNull(holder.adapterPosition) === chat)
                                        itemView.findViewById<ProgressBar>(R.id.downloadProgressRemote)
                                            ?.gone()

                                }
                            }
                            if (percentage == 100) {
                                // This flag persists on the Chat, so later full binds hide the
                                // download button for this row.
                                chat.isDocumentDownloaded = true
                                timer.start()

                            } else {
                                // Any value below 100 keeps the bar showing so it can be updated
                                // by the next payload.
                                itemView.findViewById<ProgressBar>(R.id.downloadProgressRemote)
                                    .visible()

                            }
                        }
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ChatLeftHolder -> {
                holder.itemView.apply {
                    val chat = mList[position]
                    tvReceiverDate.text = chat.dateCreated?.chatMessageDate()
                    Glide.with(this.context.applicationContext)
                        .load(image)
                        .apply(
                            RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.ic_user_placeholder)
                                .transform(RoundedCorners(16))
                        )
                        .transform(CenterCrop(), RoundedCorners(16))
                        .into(tvReceiverImage)


                    if (chat.attachments.size > 0) {
                        // Everything after "?" is removed before the extension lookup so a query
                        // string does not hide the extension; the cast fails if an attachment is
                        // not a String.
                        extension =
                            MimeTypeMap.getFileExtensionFromUrl((chat.attachments[0] as String).split("?")[0])
                        if (docFiles.contains(extension)) {
                            tvReceiverMessage.gone()
                            ivReceiverAttachment.gone()
                            rlChatMessageRemoteDocumentBg.visible()

                            // The button stays visible until a 100 percent payload has set
                            // isDocumentDownloaded.
                            ibDownloadFileRemote.visibility =
                                if (chat.isDocumentDownloaded) View.GONE else View.VISIBLE

                            // Reset on every full bind, because a recycled view may still show
                            // another row's progress bar.
                            downloadProgressRemote.gone()

                        } else {
                            tvReceiverMessage.gone()
                            ivReceiverAttachment.visible()
                            rlChatMessageRemoteDocumentBg.gone()
                            Glide.with(this.context.applicationContext)
                                .load(chat.attachments[0])
                                .transform(CenterCrop(), RoundedCorners(16))
                                .into(ivReceiverAttachment)
                        }
                    } else {
                        // Every branch sets all three views' visibility, so a recycled view never
                        // keeps the look of its previous row.
                        tvReceiverMessage.visible()
                        ivReceiverAttachment.gone()
                        rlChatMessageRemoteDocumentBg.gone()
                        tvReceiverMessage.text = chat.message
                    }
                }
            }
            else -> {
                // Covers ChatRightHolder. There is no avatar here, and sender document cards
                // always hide both the download button and the progress bar.
                holder.itemView.apply {
                    val chat = mList[position]
                    tvSenderDate.text = chat.dateCreated?.chatMessageDate()
                    if (chat.attachments.size > 0) {
                        extension =
                            MimeTypeMap.getFileExtensionFromUrl((chat.attachments[0] as String).split("?")[0])
                        if (docFiles.contains(extension)) {
                            tvSenderMessage.gone()
                            ivSenderAttachment.gone()
                            rlChatMessageLocalDocumentBg.visible()
                            ibDownloadFileLocal.gone()

                            downloadProgressLocal.gone()
                        } else {
                            tvSenderMessage.gone()
                            ivSenderAttachment.visible()
                            rlChatMessageLocalDocumentBg.gone()
                            Glide.with(this.context.applicationContext)
                                .load(chat.attachments[0])
                                .transform(CenterCrop(), RoundedCorners(16))
                                .into(ivSenderAttachment)
                        }
                    } else {
                        tvSenderMessage.visible()
                        ivSenderAttachment.gone()
                        rlChatMessageLocalDocumentBg.gone()
                        tvSenderMessage.text = chat.message
                    }
                }
            }
        }
    }

    // Returns null if the URL has no extension or the extension has no known MIME type.
    fun getMimeType(url: String?): String? {
        var type: String? = null
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return type
    }

    // isOwner true gives the right-hand layout, false the left.
    override fun getItemViewType(position: Int): Int {
        return if (mList[position].isOwner) IS_SENDER else IS_RECEIVER
    }

    // Listeners are attached once when the holder is created and read adapterPosition at click
    // time, so they follow the row the view is currently bound to. An image tap sends the whole
    // attachment list as JSON; a document tap sends only the first attachment.
    inner class ChatRightHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<ImageView>(R.id.ivSenderAttachment).setOnClickListener {
                callView.showChatImageInFullScreen(Gson().toJson(mList[adapterPosition].attachments))
            }
            itemView.findViewById<RelativeLayout>(R.id.rlChatMessageLocalDocumentBg)
                .setOnClickListener {
                    callView.showChatPDFDocumentInFullScreen(mList[adapterPosition].attachments[0] as String)
                }
        }
    }


    inner class ChatLeftHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<ImageView>(R.id.ivReceiverAttachment).setOnClickListener {
                callView.showChatImageInFullScreen(Gson().toJson(mList[adapterPosition].attachments))
            }
            itemView.findViewById<ImageView>(R.id.ibDownloadFileRemote)
                .setOnClickListener {
                    // Without write permission, the position is passed to the permission request
                    // instead of starting the download.
                    if (callView.checkWritePermission()) {
                        callOnClickOfDownload(adapterPosition)
                    } else {
                        callView.requestWritePermissionForDownloadFile(adapterPosition)
                    }
                }
            itemView.findViewById<RelativeLayout>(R.id.rlChatMessageRemoteDocumentBg)
                .setOnClickListener {
                    callView.showChatPDFDocumentInFullScreen(mList[adapterPosition].attachments[0] as String)
                }
        }

        /**
         * Does nothing for a row with no attachments. Otherwise it swaps the download button for
         * the progress bar before the request starts, then passes the first attachment URL, the
         * row position and the current time in milliseconds as a string to callView.
         */
        fun callOnClickOfDownload(position: Int) {
            if (mList[position].attachments.size > 0) {
                itemView.findViewById<ImageView>(R.id.ibDownloadFileRemote).gone()
                itemView.findViewById<ProgressBar>(R.id.downloadProgressRemote).visible()
                callView.downloadFileFromUrl(
                    mList[position].attachments[0] as String, position,
                    System.currentTimeMillis().toString()
                )
            }
        }
    }


}
