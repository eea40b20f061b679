/*
 * Shows a PDF fetched from a URL passed in the intent, and lets the user save and share it. One of
 * two companion factories builds the intent, and getIntentData copies its extras into
 * downloadModel, fileUrl and fileUrlEncoded. initWebView opens the URL on an AsyncTask worker
 * thread and hands the stream to PDFView on the UI thread. The download icon checks storage
 * permission, then asks the presenter to download; the presenter reports back through
 * fileDownloadSuccess or fileDownloadError. Connectivity reports arrive through
 * handleInternetAccess, which swaps the preview for the no-internet panel and sets whether Retry
 * reloads.
 */
package com.dalredex.patient.ui.downloads.downloadpreview

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.checkRequiredPermission
import com.dalredex.patient.commons.extensions.getDateFormatFromDateForFileName
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.downloads.model.DownloadModel
import com.github.barteksc.pdfviewer.PDFView
import com.google.gson.Gson
import timber.log.Timber
import java.io.File
import java.net.URL
import javax.inject.Inject

class DownloadPreviewActivity : BaseActivity(), DownloadPreviewPresenter.View {
    /**
     * Starts true, so Retry reloads until the presenter reports a lost connection.
     */
    private var isInternetConnected = true
    /**
     * Going offline hides the PDF and progress and shows the no-internet panel. Coming back online
     * only sets the flag and does not reload; the user must tap Retry.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("internet connection $isInternetConnected")
        this.isInternetConnected = isInternetConnected
        if (!isInternetConnected) {
            showDownloadPreview(false)
        }
    }

    companion object {
        private const val KEY_DOWNLOAD_MODEL = "KeyDownloadModel"
        private const val KEY_IS_FROM_DOWNLOAD_LIST = "KeyIsFromDownloadList"
        private const val KEY_FILE_URL = "KeyFileUrl"
        const val STORAGE_PERMISSION = 2020
        /**
         * Used from the download list. The model travels as JSON, and the preview URL travels
         * separately under KEY_FILE_URL. The preview loads from that extra, while saving uses the
         * model's own fileUrl.
         */
        fun newIntentForDownload(context: Context, title: String, downloadJson: String, fileUrl: String): Intent {
            return Intent(context, DownloadPreviewActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", true)
                .putExtra(Intent.EXTRA_TITLE, title)
                .putExtra(KEY_DOWNLOAD_MODEL, downloadJson)
                .putExtra(KEY_IS_FROM_DOWNLOAD_LIST, true)
                .putExtra(KEY_FILE_URL, fileUrl)
        }
        /**
         * Without a model, the one URL serves both preview and saving, and the saved name is built
         * from the title.
         */
        fun newIntent(context: Context, title: String, fileUrl: String,): Intent {
            return Intent(context, DownloadPreviewActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", true)
                .putExtra(Intent.EXTRA_TITLE, title)
                .putExtra(KEY_IS_FROM_DOWNLOAD_LIST, false)
                .putExtra(KEY_FILE_URL, fileUrl)
        }
    }

    @Inject
    lateinit var mPresenter: DownloadPreviewPresenter
    private var downloadModel: DownloadModel? = null
    private var fileUrl: String? = null
    private var fileUrlEncoded: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_download_preview
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        mPresenter.injectView(this)
        findViewById<TextView>(R.id.tvTitle).gone()
        statusBarColor(Color.WHITE)

        getIntentData()
        // Default VM policy, so file:// URIs can be shared without a strict mode violation
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

        initWebView()
        handleClick()

    }

    /**
     * Must run before initWebView, which reads fileUrlEncoded. In the list case, a missing or
     * empty JSON extra leaves downloadModel null, and so fileUrl is null too. The download icon
     * then matches neither branch of downloadFile and does nothing.
     */
    private fun getIntentData() {
        if (intent.getBooleanExtra(KEY_IS_FROM_DOWNLOAD_LIST, false)) {
            downloadModel = if (intent.hasExtra(KEY_DOWNLOAD_MODEL)) {
                intent.getStringExtra(KEY_DOWNLOAD_MODEL)?.let {
                    if (it.isEmpty()) {
                        null
                    } else {
                        Gson().fromJson(it, DownloadModel::class.java)
                    }
                }
            } else {
                null
            }
            fileUrl = downloadModel?.fileUrl
            fileUrlEncoded=  intent.getStringExtra(KEY_FILE_URL)

        } else {
            fileUrl = intent.getStringExtra(KEY_FILE_URL)
            fileUrlEncoded=intent.getStringExtra(KEY_FILE_URL)

        }
    }

    /**
     * Only a grant for STORAGE_PERMISSION starts the download. A denial, an empty result or any
     * other request code is ignored.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            STORAGE_PERMISSION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadFile()
            }
        }
    }

    private fun handleClick() {
        findViewById<ImageView>(R.id.ivDownloadFile).setOnClickListener {

            // Before Android M, storage permission is granted at install time, so the download
            // starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkRequiredPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    downloadFile()
                } else {
                    requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        STORAGE_PERMISSION
                    )
                }
            } else {
                downloadFile()
            }
        }
        // Retry reloads only if the last connectivity report was online; otherwise it shows the
        // network snackbar again.
        findViewById<TextView>(R.id.btnRetry).setOnClickListener {
            if (isInternetConnected) {
                initWebView()
            } else {
                internetNotAvailable()
            }
        }

    }

    /**
     * The model branch wins when both values are set.
     */
    private fun downloadFile() {
        if (downloadModel != null) {
            val downloadModelFinal = (downloadModel)!!

            val extension = downloadModelFinal.fileType
            // For fileType "pdf" this gives "alldaydr_pdf_" followed by the formatted created
            // time.
            val fileName =
                "${"alldaydr"}_${extension}_${getDateFormatFromDateForFileName(downloadModelFinal.fileCreatedUtcTime)}"

            mPresenter.downloadFileFromUrlAndStore(
                downloadModelFinal.fileUrl,
                fileName,
            )
        } else if (fileUrl != null) {
            // Both factories put EXTRA_TITLE, so the non-null assertion holds for intents built by
            // them.
            val title = intent.getStringExtra(Intent.EXTRA_TITLE)!!
            // Title "Lab Report" becomes "alldaydr_Lab_Report" with the current millis appended
            // with no separator.
            val fileName = "${"alldaydr"}_${title.replace(" ", "_")}${System.currentTimeMillis()}"
            mPresenter.downloadFileFromUrlAndStore(fileUrl!!, fileName)
        }
    }

    /**
     * Makes the PDF view visible first, so an earlier offline state is cleared before loading
     * starts.
     */
    private fun initWebView() {
        showDownloadPreview(true)

        try {
            // The first lambda gets true from onPreExecute to show progress. The second runs on
            // the worker thread, because opening the connection on the main thread would throw
            // NetworkOnMainThreadException.
            DoAsync ({ runOnUiThread { if (it) findViewById<LinearLayout>(R.id.progress).visible() else findViewById<LinearLayout>(R.id.progress).gone() } }, {
                try {
                    fileUrlEncoded?.let { url ->

                        val stream = URL(url).openConnection().inputStream
                        // PDFView must be touched on the UI thread, so only the opened stream
                        // crosses back. Both onLoad and onError hide the progress.
                        runOnUiThread {
                            val pdfView =  findViewById<PDFView>(R.id.webViewPDf)
                            pdfView.fromStream(stream).onLoad{
                                findViewById<LinearLayout>(R.id.progress).gone()
                            }.onError{
                                findViewById<LinearLayout>(R.id.progress).gone()
                            }
                            .load()
                        }
                    }
                }
                catch (e:java.lang.Exception){
                    e.printStackTrace()
                    runOnUiThread {
                        Toast.makeText(
                            this,
                            string_(this, R.string.error_something_wrong),
                            Toast.LENGTH_LONG
                        ).show()
                        findViewById<LinearLayout>(R.id.progress).gone()
                        finish()

                    }
                }

            }).execute()


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun showLoadingIndicator(isShow: Boolean) {
        val progress = findViewById<LinearLayout>(R.id.progress)
        if (isShow)
            progress.visibility = View.VISIBLE
        else
            progress.visibility = View.GONE
    }

    /**
     * Called by the presenter when saving fails; it shows a snackbar on the root layout.
     */
    override fun fileDownloadError() {
        findViewById<RelativeLayout>(R.id.rlRootLayout).setSnackBar(string_(this, R.string.error_chat_failed_file_download))
    }

    override fun fileDownloadStart() {

    }

    /**
     * The presenter hands over the stored file, and it goes straight to the share chooser.
     */
    override fun fileDownloadSuccess(fileObj: File) {
        shareFile(fileObj)
    }

    override fun internetNotAvailable() {
        findViewById<RelativeLayout>(R.id.rlRootLayout).setSnackBar(string_(this, R.string.error_network))
        showDownloadPreview(false)
    }

    override val context: Context
        get() = this


    /**
     * The PDF and the no-internet panel are shown as opposites. Progress is hidden only when
     * hiding the preview, because loading manages it otherwise.
     */
    private fun showDownloadPreview(isShow: Boolean) {

        findViewById<PDFView>(R.id.webViewPDf).visibility = if (isShow) View.VISIBLE else View.GONE

        findViewById<LinearLayout>(R.id.llInternetView).visibility =
            if (isShow) View.GONE else View.VISIBLE

        if (!isShow) {
            findViewById<LinearLayout>(R.id.progress).gone()
        }
    }

    fun shareFile(myFile: File) {
        val intentShare = Intent(Intent.ACTION_SEND)
        if (myFile.exists()) {
            intentShare.type = "application/pdf"
            val uri: Uri = Uri.fromFile(myFile)
            intentShare.putExtra(Intent.EXTRA_STREAM, uri)
            intentShare.putExtra(Intent.EXTRA_SUBJECT, "Sharing File from DalreDex...")
            startActivity(Intent.createChooser(intentShare, "Share"))
        }
    }
    /**
     * handler(true) runs on the UI thread before background runs on a worker thread. onPostExecute
     * never calls handler(false), so the PDFView callbacks and the error branch hide the progress.
     */
    class DoAsync(val handler: (Boolean) -> Unit, val background: () -> Unit) :
        AsyncTask<Void, Void, Void>() {

        override fun onPreExecute() {
            super.onPreExecute()
            handler(true)
        }

        override fun doInBackground(vararg params: Void?): Void? {
            background()
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
        }
    }




}
