/*
 * Shows the messages of a call chat as a list, picking a remote or a local row layout per message
 * and filling it as text, an image loaded with Glide, or a document box when the content path
 * contains ".pdf". A full bind sets every view's visibility from the message. A partial bind
 * carrying an Int payload only updates a remote row's download progress. Click handlers in the two
 * holders forward permission checks, downloads, cancels and full-screen viewing to callView,
 * always using the holder's current adapterPosition. The adapter and its caller share the message
 * list and the isDocumentDownloaded flag on its items.
 */
package com.dalredex.patient.ui.call.chat

import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.call.incomingcall.IncomingCallPresenter
import com.dalredex.patient.ui.call.model.ChatMessage
import com.google.gson.Gson

/**
 * callView is the presenter's view that receives every user action from the rows; the adapter only
 * changes row views and never starts work itself.
 */
class ChatAdapter(arrChats: ArrayList<ChatMessage>, val callView: IncomingCallPresenter.View) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds a reference to the caller's list, not a copy, so the caller's additions show up once
     * it notifies the adapter. The adapter also writes isDocumentDownloaded on these items.
     */
    val mList = arrChats
    /**
     * View type ids, with 0 for remote and 1 for local; onCreateViewHolder compares only against
     * the remote id.
     */
    private val mViewTypeLocal = 1
    private var mViewTypeRemote = 0

    /**
     * Any viewType other than mViewTypeRemote gets the local layout and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == mViewTypeRemote) {
            RemoteMessageHolder(getViewHolder(parent, R.layout.message_single_remote))
        } else {
            LocalMessageHolder(getViewHolder(parent, R.layout.message_single_local))
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * The view type comes only from isRemote, so a remote message always binds to a
     * RemoteMessageHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return if(mList[position].isRemote) {
            mViewTypeRemote
        }else{
            mViewTypeLocal
        }
    }

    /**
     * With no payloads, super forwards to the two-argument onBindViewHolder for a full bind. With
     * payloads, only remote "image" rows react, and only payloads[0] is read as a progress
     * percent; any other holder returns unchanged. For example, notifyItemChanged(pos, 40) shows
     * the document box with the bar at 40 and the download button hidden.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

        if (payloads.size == 0) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            when (holder) {
                is ChatAdapter.RemoteMessageHolder -> {
                    holder.itemView?.let {
                        val chatMessage: ChatMessage = mList[position]

                        // A download is only started for "image" messages, so progress updates for
                        // any other type are ignored here.
                        if (chatMessage.messageContent.textDataType == "image") {
                            val rlChatMessageRemoteImageBg = it.findViewById<RelativeLayout>(R.id.rlChatMessageRemoteImageBg)
                            rlChatMessageRemoteImageBg.gone()

                            val rlChatMessageRemoteDocumentBg = it.findViewById<RelativeLayout>(R.id.rlChatMessageRemoteDocumentBg)
                            rlChatMessageRemoteDocumentBg.visible()

                            // The payload must be an Int; any other type makes this cast throw.
                            val progress = payloads[0] as Int

                            val downloadProgressRemote = it.findViewById<ProgressBar>(R.id.downloadProgressRemote)
                            downloadProgressRemote.progress = progress

                            val ibDownloadFileRemote = it.findViewById<ImageView>(R.id.ibDownloadFileRemote)
                            ibDownloadFileRemote.gone()

                            // Hides the progress bar one second after the download has finished
                            val countDownTimer: CountDownTimer = object : CountDownTimer(1000, 1000){
                                override fun onTick(miliseconds: Long) {

                                }

                                override fun onFinish() {
                                    // The holder may be recycled for another message during that
                                    // second. The bar is hidden only if the holder's current
                                    // position still holds this exact object (===). getOrNull
                                    // returns null for NO_POSITION (-1), so a detached holder is
                                    // skipped.
                                    if(it != null && mList.getOrNull(holder.adapterPosition) === chatMessage) {
                                        val downloadProgressRemote = it.findViewById<ProgressBar>(R.id.downloadProgressRemote)
                                        if(downloadProgressRemote != null) {
                                            downloadProgressRemote.gone()
                                        }
                                    }
                                }
                            }

                            // At 100 the flag is set so later full binds keep the download button
                            // hidden. The bar stays at full for a second before the timer hides
                            // it. Below 100 the bar is made visible again, which also restores it
                            // after a full bind hid it.
                            if(progress == 100) {
                                chatMessage.messageContent.isDocumentDownloaded = true
                                countDownTimer.start()
                            } else {
                                downloadProgressRemote.visible()
                            }
                        }
                    }
                }
                else -> {
                    return
                }
            }
        }
    }

    /**
     * Every branch sets all three content areas, because a recycled holder would otherwise keep
     * the last message's visibility. A textDataType other than "text" or "image" leaves the row as
     * its previous bind left it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        holder.itemView?.let {
            val chatMessage: ChatMessage = mList[position]

            when (holder) {
                is ChatAdapter.RemoteMessageHolder -> {
                    // Text rows hide both the image and the document areas and show only the text
                    // view.
                    if(chatMessage.messageContent.textDataType == "text") {
                        val tvChatMessageRemote = it.findViewById<TextView>(R.id.tvChatMessageRemote)
                        tvChatMessageRemote.visible()

                        val rlChatMessageRemoteImageBg = it.findViewById<RelativeLayout>(R.id.rlChatMessageRemoteImageBg)
                        rlChatMessageRemoteImageBg.gone()

                        val rlChatMessageRemoteDocumentBg = it.findViewById<RelativeLayout>(R.id.rlChatMessageRemoteDocumentBg)
                        rlChatMessageRemoteDocumentBg.gone()

                        val tvChatMessageRemoteText = it.findViewById<TextView>(R.id.tvChatMessageRemote)
                        tvChatMessageRemoteText.text = chatMessage.messageContent.textData
                    } else if(chatMessage.messageContent.textDataType == "image") {

                        val tvChatMessageRemote = it.findViewById<TextView>(R.id.tvChatMessageRemote)
                        tvChatMessageRemote.gone()

                        // Any occurrence of ".pdf" in textData counts as a document: a path ending
                        // "report.pdf" gets the document box, while "photo.jpg" gets the image
                        // box.
                        if(chatMessage.messageContent.textData.contains(".pdf")) {
                            val rlChatMessageRemoteImageBg = it.findViewById<RelativeLayout>(R.id.rlChatMessageRemoteImageBg)
                            rlChatMessageRemoteImageBg.gone()

                            val rlChatMessageRemoteDocumentBg = it.findViewById<RelativeLayout>(R.id.rlChatMessageRemoteDocumentBg)
                            rlChatMessageRemoteDocumentBg.visible()

                            val ibDownloadFileRemote = it.findViewById<ImageView>(R.id.ibDownloadFileRemote)
                            // The download button shows until a 100% progress update has set
                            // isDocumentDownloaded on this message.
                            if (chatMessage.messageContent.isDocumentDownloaded) {
                                ibDownloadFileRemote.visibility = View.GONE
                            } else {
                                ibDownloadFileRemote.visibility = View.VISIBLE
                            }

                            // A full bind always hides the bar, even mid-download, until the next
                            // progress payload below 100 shows it again.
                            val downloadProgressRemote = it.findViewById<ProgressBar>(R.id.downloadProgressRemote)
                            downloadProgressRemote.gone()
                        } else {
                            val rlChatMessageRemoteImageBg = it.findViewById<RelativeLayout>(R.id.rlChatMessageRemoteImageBg)
                            rlChatMessageRemoteImageBg.visible()

                            val rlChatMessageRemoteDocumentBg = it.findViewById<RelativeLayout>(R.id.rlChatMessageRemoteDocumentBg)
                            rlChatMessageRemoteDocumentBg.gone()

                            // The placeholder is shown while the image loads or if it never
                            // arrives.
                            val options: RequestOptions = RequestOptions()
                                    .placeholder(R.drawable.ic_clinical_records)

                            // The application context ties the request to the app's lifecycle
                            // rather than the screen's. overrideOf(200, 200) has Glide decode the
                            // image at 200 by 200 pixels.
                            Glide.with(it.context.applicationContext)
                                .load(chatMessage.messageContent.textData)
                                .apply(options)
                                .apply(RequestOptions.overrideOf(200, 200))
                                .into(it.findViewById<ImageView>(R.id.ivChatMessageRemoteImage))
                        }
                    }
                }
                else -> {
                    // Local rows follow the same text, image and document split as remote rows.
                    // Their document box never offers a download button or a progress bar.
                    if(chatMessage.messageContent.textDataType == "text") {
                        val tvChatMessageLocal = it.findViewById<TextView>(R.id.tvChatMessageLocal)
                        tvChatMessageLocal.visible()

                        val rlChatMessageLocalImageBg = it.findViewById<RelativeLayout>(R.id.rlChatMessageLocalImageBg)
                        rlChatMessageLocalImageBg.gone()

                        val rlChatMessageLocalDocumentBg = it.findViewById<RelativeLayout>(R.id.rlChatMessageLocalDocumentBg)
                        rlChatMessageLocalDocumentBg.gone()

                        val tvChatMessageLocaltext = it.findViewById<TextView>(R.id.tvChatMessageLocal)
                        tvChatMessageLocaltext.text = chatMessage.messageContent.textData
                    } else if(chatMessage.messageContent.textDataType == "image") {
                        val tvChatMessageLocal = it.findViewById<TextView>(R.id.tvChatMessageLocal)
                        tvChatMessageLocal.gone()

                        if(chatMessage.messageContent.textData.contains(".pdf")) {
                            val rlChatMessageLocalImageBg = it.findViewById<RelativeLayout>(R.id.rlChatMessageLocalImageBg)
                            rlChatMessageLocalImageBg.gone()

                            val rlChatMessageLocalDocumentBg = it.findViewById<RelativeLayout>(R.id.rlChatMessageLocalDocumentBg)
                            rlChatMessageLocalDocumentBg.visible()

                            // Local documents come from this device, so both download controls
                            // stay hidden.
                            val ibDownloadFileLocal = it.findViewById<ImageView>(R.id.ibDownloadFileLocal)
                            ibDownloadFileLocal.gone()

                            val downloadProgressLocal = it.findViewById<ProgressBar>(R.id.downloadProgressLocal)
                            downloadProgressLocal.gone()
                        } else {
                            val rlChatMessageLocalImageBg = it.findViewById<RelativeLayout>(R.id.rlChatMessageLocalImageBg)
                            rlChatMessageLocalImageBg.visible()

                            val rlChatMessageLocalDocumentBg = it.findViewById<RelativeLayout>(R.id.rlChatMessageLocalDocumentBg)
                            rlChatMessageLocalDocumentBg.gone()

                            val options: RequestOptions = RequestOptions()
                                    .placeholder(R.drawable.ic_clinical_records)

                            Glide.with(it.context.applicationContext)
                                .load(chatMessage.messageContent.textData)
                                .apply(options)
                                .apply(RequestOptions.overrideOf(200, 200))
                                .into(it.findViewById<ImageView>(R.id.ivChatMessageLocalImage))
                        }
                    }
                }
            }
        }
    }

    /**
     * Listeners are attached once per holder in init. Each reads adapterPosition at click time, so
     * it acts on whatever message the holder shows now.
     */
    inner class RemoteMessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            val ibDownloadFileRemote = itemView.findViewById<ImageView>(R.id.ibDownloadFileRemote)
            ibDownloadFileRemote.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // With write permission the download starts at once. Otherwise the position is
                    // handed to callView together with the permission request.
                    if(callView.checkWritePermission()) {
                        callOnClickOfDownload(adapterPosition)
                    } else {
                        callView.requestWritePermissionForDownloadFile(adapterPosition);
                    }
                }
            })

            val rlChatMessageRemoteImageBg = itemView.findViewById<RelativeLayout>(R.id.rlChatMessageRemoteImageBg)
            rlChatMessageRemoteImageBg.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The single image path is wrapped in a list, so Gson produces a JSON array
                    // such as ["<path>"] for the full-screen viewer.
                    val arrString: ArrayList<String> = ArrayList()
                    arrString.add(mList.get(adapterPosition).messageContent.textData)

                    callView.showChatImageInFullScreen(Gson().toJson(arrString))
                }
            })

            val rlChatMessageRemoteDocumentBg = itemView.findViewById<RelativeLayout>(R.id.rlChatMessageRemoteDocumentBg)
            rlChatMessageRemoteDocumentBg.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Clicking a document passes its raw textData path to callView for full-screen
                    // display.
                    callView.showChatPDFDocumentInFullScreen(mList.get(adapterPosition).messageContent.textData)
                }
            })

            // While the bar is visible, tapping it asks callView to cancel the download for this
            // row's position.
            val downloadProgressRemote = itemView.findViewById<ProgressBar>(R.id.downloadProgressRemote)
            downloadProgressRemote.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    callView.cancelDownload(adapterPosition)
                }
            })
        }

        /**
         * Changes this holder's own itemView, so position must be this holder's current position.
         * The button is hidden and the bar shown before the download request, so progress payloads
         * update a bar the user can already see. The message timestamp is passed along with the
         * path and position.
         */
        fun callOnClickOfDownload(position: Int) {
            if(mList[position].messageContent.textDataType == "image") {
                val ibDownloadFileRemote = itemView.findViewById<ImageView>(R.id.ibDownloadFileRemote)
                ibDownloadFileRemote.gone()

                val downloadProgressRemote = itemView.findViewById<ProgressBar>(R.id.downloadProgressRemote)
                downloadProgressRemote.visible()

                callView.downloadFileFromUrl(mList[position].messageContent.textData, position, mList[position].messageContent.messageTimeStamp);
            }
        }
    }

    /**
     * Local rows only open images and documents in full screen; they have no download, permission
     * or cancel handling.
     */
    inner class LocalMessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            val rlChatMessageLocalImageBg = itemView.findViewById<RelativeLayout>(R.id.rlChatMessageLocalImageBg)
            rlChatMessageLocalImageBg.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val arrString: ArrayList<String> = ArrayList()
                    arrString.add(mList.get(adapterPosition).messageContent.textData)

                    // The image path is sent as the same one-element JSON array that remote rows
                    // use.
                    callView.showChatImageInFullScreen(Gson().toJson(arrString))
                }
            })

            val rlChatMessageLocalDocumentBg = itemView.findViewById<RelativeLayout>(R.id.rlChatMessageLocalDocumentBg)
            rlChatMessageLocalDocumentBg.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    callView.showChatPDFDocumentInFullScreen(mList.get(adapterPosition).messageContent.textData)

                }
            })
        }
    }
}
