/*
 * Renders a chat thread of appointment messages in a RecyclerView, choosing one of two bubble
 * layouts per message and, within a bubble, a text, image or PDF-document view. Full binds set up
 * each row from its AppointmentChatModel, while binds that carry a payload only update download
 * progress on document rows. The holders attach their click listeners once, look up the current
 * row through adapterPosition at click time, and hand all navigation, permission and download work
 * to the presenter view mView. The model flag isDocumentDownloaded is shared state: the payload
 * path sets it when progress reaches 100, and the full bind reads it to decide whether the
 * download button shows.
 */
package com.dalredex.patient.ui.appointment.appointmentdetails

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
import com.dalredex.patient.ui.appointment.appointmentdetails.model.AppointmentChatModel
import com.google.gson.Gson

/**
 * Reads the caller's mutable list directly, so binds and clicks see whatever that list holds at
 * that moment; every position passed to mView is an index into it.
 */
class AppointmentChatAdapter(
    val mList: ArrayList<AppointmentChatModel>,
    val mView: AppointmentDetailsPresenter.View
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; any code
     * other than mViewTypeRemote yields a local holder.
     */
    private var mViewTypeRemote: Int = 0
    private val mViewTypeLocal: Int = 1

    /**
     * Only two view types are ever produced, so the else branch covers mViewTypeLocal; the layout
     * is inflated through the getViewHolder extension.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == mViewTypeRemote) {
            RemoteMessageHolder(getViewHolder(parent, R.layout.message_single_remote))
        } else LocalMessageHolder(getViewHolder(parent, R.layout.message_single_local))
    }

    override fun getItemCount(): Int = mList.size

    /**
     * Uses an exact string comparison: a row is remote only when messageDisplayDirectionForDr
     * equals "right", and null, "left" or any other value gives the local type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mList[position].messageDisplayDirectionForDr == "right") {
            mViewTypeRemote
        } else mViewTypeLocal
    }

    /**
     * Partial-bind path used for download progress; the first payload must be an Int, or the cast
     * below throws ClassCastException.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payloads, the RecyclerView base implementation forwards to the two-argument
        // onBindViewHolder, so the row gets a full rebind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            holder.itemView?.let {
                val modal = mList[position]
                if (holder is RemoteMessageHolder) {

                    // Progress applies only to "image" rows, the type the full bind also uses for
                    // PDF documents; text rows ignore payloads.
                    if (modal.messageType == "image") {

                        val rlChatMessageRemoteImageBg: RelativeLayout =
                            it.findViewById(R.id.rlChatMessageRemoteImageBg)

                        // Forces the document layout on, because the progress bar lives inside the
                        // document background even if the row was last bound as a picture.
                        rlChatMessageRemoteImageBg.gone()

                        val rlChatMessageRemoteDocumentBg: RelativeLayout =
                            it.findViewById(R.id.rlChatMessageRemoteDocumentBg)

                        rlChatMessageRemoteDocumentBg.visible()

                        // Only payloads[0] is read; if RecyclerView merged several progress
                        // updates into one bind, the later entries are ignored.
                        val progressValue = payloads[0] as Int

                        val mProgressBar: ProgressBar =
                            it.findViewById(R.id.downloadProgressRemote)

                        mProgressBar.progress = progressValue

                        val mDownloadButton: ImageView =
                            it.findViewById(R.id.ibDownloadFileRemote)

                        // The download button stays hidden on every progress update, so it is not
                        // offered while a download is shown in progress.
                        mDownloadButton.gone()

                        // hides the progress bar a second after the download completes
                        val countDownTimer = object : CountDownTimer(1000L, 1000L) {
                            // Left empty because a 1000 ms timer with a 1000 ms interval exists
                            // only to reach onFinish once.
                            override fun onTick(miliseconds: Long) {

                            }

                            // Compares the model now at the holder's position with the one
                            // captured at bind time, by identity; if the holder was recycled for
                            // another message or detached, getOrNull returns a different item or
                            // null and the bar is left alone.
                            override fun onFinish() {
                                if (mList.getOrNull(holder.adapterPosition) === modal)
                                    it.findViewById<ProgressBar>(R.id.downloadProgressRemote)
                                        ?.gone()
                            }
                        }

                        // Example: payload 40 sets the bar to 40 and shows it; payload 100 marks
                        // the model downloaded and starts the timer, and a later full bind hides
                        // the download button because isDocumentDownloaded is now true.
                        if (progressValue == 100) {

                            // Must be set here because the full bind reads this flag to decide
                            // whether the download button is shown again.
                            modal.isDocumentDownloaded = true

                            countDownTimer.start()

                        } else {
                            it.findViewById<ProgressBar>(R.id.downloadProgressRemote)
                                .visible()
                        }
                    }
                } else {

                    // Mirrors the remote branch using the local view ids, so any change to one
                    // branch needs the same change in the other.
                    if (modal.messageType == "image") {

                        val rlChatMessageLocalImageBg: RelativeLayout =
                            it.findViewById(R.id.rlChatMessageLocalImageBg)

                        rlChatMessageLocalImageBg.gone()

                        val rlChatMessageLocalDocumentBg: RelativeLayout =
                            it.findViewById(R.id.rlChatMessageLocalDocumentBg)

                        rlChatMessageLocalDocumentBg.visible()

                        val progressValue = payloads[0] as Int

                        val mProgressBar: ProgressBar =
                            it.findViewById(R.id.downloadProgressLocal)

                        mProgressBar.progress = progressValue

                        val mDownloadButton: ImageView =
                            it.findViewById(R.id.ibDownloadFileLocal)

                        mDownloadButton.gone()

                        // Same delayed hide as in the remote branch, guarded by identity so a
                        // recycled holder that shows another message keeps its bar.
                        val countDownTimer = object : CountDownTimer(1000L, 1000L) {
                            override fun onTick(miliseconds: Long) {

                            }

                            override fun onFinish() {
                                if (mList.getOrNull(holder.adapterPosition) === modal)
                                    it.findViewById<ProgressBar>(R.id.downloadProgressLocal)
                                        ?.gone()
                            }
                        }

                        if (progressValue == 100) {
                            modal.isDocumentDownloaded = true
                            countDownTimer.start()
                        } else {
                            it.findViewById<ProgressBar>(R.id.downloadProgressLocal)
                                .visible()
                        }
                    }
                }
            }
        }
    }

    /**
     * Full bind: each branch sets the visibility of the text view and the backgrounds it uses,
     * since holders are reused and would otherwise keep views that were shown for an earlier
     * message.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView?.let {
            val modal = mList[position]
            if (holder is RemoteMessageHolder) {

                // messageType drives the layout; "image" covers both pictures and PDF files, which
                // are told apart below by the URL text.
                if (modal.messageType == "text") {
                    val tvChatMessageRemote: TextView =
                        it.findViewById(R.id.tvChatMessageRemote)
                    tvChatMessageRemote.visible()

                    val rlChatMessageRemoteImageBg: RelativeLayout =
                        it.findViewById(R.id.rlChatMessageRemoteImageBg)
                    rlChatMessageRemoteImageBg.gone()

                    val rlChatMessageRemoteDocumentBg: RelativeLayout =
                        it.findViewById(R.id.rlChatMessageRemoteDocumentBg)
                    rlChatMessageRemoteDocumentBg.gone()

                    tvChatMessageRemote.text = modal.messageData

                } else if (modal.messageType == "image") {
                    it.findViewById<TextView>(R.id.tvChatMessageRemote)
                        .gone()

                    val messageData = modal.messageData

                    if (messageData != null) {
                        // Uses a substring test, not an extension check: any messageData that
                        // contains ".pdf" anywhere, for example a path with ".pdf" followed by a
                        // query string, is shown as a document.
                        if (messageData.contains(".pdf")) {
                            val rlChatMessageRemoteImageBg: RelativeLayout =
                                it.findViewById(R.id.rlChatMessageRemoteImageBg)
                            rlChatMessageRemoteImageBg.gone()

                            val rlChatMessageRemoteDocumentBg: RelativeLayout =
                                it.findViewById(R.id.rlChatMessageRemoteDocumentBg)
                            rlChatMessageRemoteDocumentBg.visible()

                            val mDownloadButton: ImageView =
                                it.findViewById(R.id.ibDownloadFileRemote)

                            // Downloaded documents hide the button; the progress bar is hidden on
                            // every full bind, so in-flight progress reappears only through
                            // payload binds.
                            mDownloadButton.visibility = if (!modal.isDocumentDownloaded)
                                View.VISIBLE else View.GONE

                            it.findViewById<ProgressBar>(R.id.downloadProgressRemote)
                                .gone()
                        } else {
                            val rlChatMessageRemoteImageBg: RelativeLayout =
                                it.findViewById(R.id.rlChatMessageRemoteImageBg)
                            rlChatMessageRemoteImageBg.visible()

                            val rlChatMessageRemoteDocumentBg: RelativeLayout =
                                it.findViewById(R.id.rlChatMessageRemoteDocumentBg)
                            rlChatMessageRemoteDocumentBg.gone()

                            // Loading through the application context ties the request to the
                            // application rather than the hosting screen; overrideOf(200, 200)
                            // asks for a 200 by 200 pixel image, and the placeholder shows until
                            // the load completes.
                            Glide.with(it.context.applicationContext)
                                .load(modal.messageData)
                                .apply(
                                    RequestOptions().placeholder(
                                        R.drawable.ic_clinical_records
                                    )
                                )
                                .apply(RequestOptions.overrideOf(200, 200))
                                .into(it.findViewById<ImageView>(R.id.ivChatMessageRemoteImage))
                        }
                    }
                }
            } else {
                // Local branch repeats the remote logic with the local view ids.
                if (modal.messageType == "text") {
                    val tvChatMessageLocal: TextView =
                        it.findViewById(R.id.tvChatMessageLocal)
                    tvChatMessageLocal.visible()

                    val rlChatMessageLocalImageBg: RelativeLayout =
                        it.findViewById(R.id.rlChatMessageLocalImageBg)
                    rlChatMessageLocalImageBg.gone()

                    val rlChatMessageLocalDocumentBg: RelativeLayout =
                        it.findViewById(R.id.rlChatMessageLocalDocumentBg)
                    rlChatMessageLocalDocumentBg.gone()

                    tvChatMessageLocal.text = modal.messageData
                } else if (modal.messageType == "image") {
                    it.findViewById<TextView>(R.id.tvChatMessageLocal)
                        .gone()

                    val messageData = modal.messageData

                    if (messageData != null) {
                        // Same ".pdf" substring rule as the remote branch decides between document
                        // and picture.
                        if (messageData.contains(".pdf")) {
                            val rlChatMessageLocalImageBg: RelativeLayout =
                                it.findViewById(R.id.rlChatMessageLocalImageBg)
                            rlChatMessageLocalImageBg.gone()

                            val rlChatMessageLocalDocumentBg: RelativeLayout =
                                it.findViewById(R.id.rlChatMessageLocalDocumentBg)
                            rlChatMessageLocalDocumentBg.visible()

                            val mDownloadButton: ImageView =
                                it.findViewById(R.id.ibDownloadFileLocal)

                            mDownloadButton.visibility = if (!modal.isDocumentDownloaded)
                                View.VISIBLE else View.GONE

                            it.findViewById<ProgressBar>(R.id.downloadProgressLocal)
                                .gone()
                        } else {
                            val rlChatMessageLocalImageBg: RelativeLayout =
                                it.findViewById(R.id.rlChatMessageLocalImageBg)
                            rlChatMessageLocalImageBg.visible()

                            val rlChatMessageLocalDocumentBg: RelativeLayout =
                                it.findViewById(R.id.rlChatMessageLocalDocumentBg)
                            rlChatMessageLocalDocumentBg.gone()

                            Glide.with(it.context.applicationContext)
                                .load(modal.messageData)
                                .apply(
                                    RequestOptions().placeholder(
                                        R.drawable.ic_clinical_records
                                    )
                                )
                                .apply(RequestOptions.overrideOf(200, 200))
                                .into(it.findViewById<ImageView>(R.id.ivChatMessageLocalImage))
                        }
                    }
                }
            }
        }
    }


    /**
     * Listeners are set once in init and read adapterPosition only when clicked, so a recycled
     * holder acts on the message it currently shows rather than the one it was created for.
     */
    inner class RemoteMessageHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        init {
            itemView.findViewById<ImageView>(R.id.ibDownloadFileRemote)
                .setOnClickListener {
                    // Without write permission, only the position is passed to
                    // requestWritePermissionForDownloadFile, and no download starts from this
                    // click.
                    if (this@AppointmentChatAdapter.mView.checkWritePermission()) {
                        callOnClickOfDownload(adapterPosition)
                    } else {
                        this@AppointmentChatAdapter.mView
                            .requestWritePermissionForDownloadFile(adapterPosition)
                    }
                }

            itemView.findViewById<RelativeLayout>(R.id.rlChatMessageRemoteImageBg)
                .setOnClickListener {

                    // Reads messageData at click time; a null URL makes the click do nothing.
                    val url = mList[adapterPosition].messageData

                    if (url != null) {
                        // The full-screen viewer takes a JSON string, so the single URL is wrapped
                        // in a one-element list and Gson turns it into a JSON array that holds one
                        // string.
                        val imageList = arrayListOf<String>()
                        imageList.add(url)

                        this@AppointmentChatAdapter.mView
                            .showChatImageInFullScreen(
                                Gson().toJson(imageList)
                            )
                    }
                }

            itemView.findViewById<RelativeLayout>(R.id.rlChatMessageRemoteDocumentBg)
                .setOnClickListener {

                    // Opens the URL directly, whether or not the document has been downloaded.
                    val url = mList[adapterPosition].messageData

                    if (url != null) {

                        this@AppointmentChatAdapter.mView
                            .showChatPDFDocumentInFullScreen(url)
                    }
                }

            // Tapping the progress bar is the cancel gesture; the position tells mView which
            // download to stop.
            itemView.findViewById<ProgressBar>(R.id.downloadProgressRemote)
                .setOnClickListener {
                    this@AppointmentChatAdapter.mView
                        .cancelDownload(adapterPosition)
                }

        }

        /**
         * Acts only on "image" rows with a non-blank URL, then swaps the button for the progress
         * bar before calling the download API, so progress shows at once.
         */
        fun callOnClickOfDownload(position: Int) {

            if (mList[position].messageType == "image") {

                // A blank or null URL reports an error for the position and returns before any
                // view changes, so the download button stays visible.
                if (mList[position].messageData.isNullOrBlank()) {
                    this@AppointmentChatAdapter.mView
                        .fileDownloadError(position)
                    return
                }

                itemView.findViewById<ImageView>(R.id.ibDownloadFileRemote)
                    .gone()

                itemView.findViewById<ProgressBar>(R.id.downloadProgressRemote)
                    .visible()

                // The !! cannot fail here because the blank check above has already returned for
                // null; dateTime is passed along with the URL and position.
                this@AppointmentChatAdapter.mView
                    .callDownloadFileAPI(
                        mList[position].messageData!!,
                        position, mList[position].dateTime
                    )
            }
        }

    }

    /**
     * Same listener wiring and download flow as RemoteMessageHolder, but on the local layout's
     * view ids.
     */
    inner class LocalMessageHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        init {
            itemView.findViewById<ImageView>(R.id.ibDownloadFileLocal)
                .setOnClickListener {
                    if (this@AppointmentChatAdapter.mView.checkWritePermission()) {
                        callOnClickOfDownload(adapterPosition)
                    } else {
                        this@AppointmentChatAdapter.mView
                            .requestWritePermissionForDownloadFile(adapterPosition)
                    }
                }

            itemView.findViewById<RelativeLayout>(R.id.rlChatMessageLocalImageBg)
                .setOnClickListener {
                    val url = mList[adapterPosition].messageData

                    if (url != null) {
                        val imageList = arrayListOf<String>()
                        imageList.add(url)
                        this@AppointmentChatAdapter.mView
                            .showChatImageInFullScreen(
                                Gson().toJson(imageList)
                            )
                    }
                }

            itemView.findViewById<RelativeLayout>(R.id.rlChatMessageLocalDocumentBg)
                .setOnClickListener {
                    val url = mList[adapterPosition].messageData

                    if (url != null) {

                        this@AppointmentChatAdapter.mView
                            .showChatPDFDocumentInFullScreen(url)
                    }
                }

            itemView.findViewById<ProgressBar>(R.id.downloadProgressLocal)
                .setOnClickListener {
                    this@AppointmentChatAdapter.mView
                        .cancelDownload(adapterPosition)
                }
        }

        /**
         * Matches the remote version except for the view ids it toggles.
         */
        fun callOnClickOfDownload(position: Int) {

            if (mList[position].messageType == "image") {

                if (mList[position].messageData.isNullOrBlank()) {
                    this@AppointmentChatAdapter.mView
                        .fileDownloadError(position)
                    return
                }

                itemView.findViewById<ImageView>(R.id.ibDownloadFileLocal)
                    .gone()

                itemView.findViewById<ProgressBar>(R.id.downloadProgressLocal)
                    .visible()

                this@AppointmentChatAdapter.mView
                    .callDownloadFileAPI(
                        mList[position].messageData!!,
                        position, mList[position].dateTime
                    )
            }
        }
    }
}
