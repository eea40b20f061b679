/*
 * Downloads a file through the injected endpoint, saves it to the public Downloads folder and
 * reports each stage to a View. injectView must be called first, because every callback goes
 * through the stored view. The response is observed on the main thread and handed to a DoAsync
 * background task that streams it to disk. writeResponseBodyToDisk posts success back to the main
 * thread itself, while its caller posts the error when it returns false.
 */
package com.dalredex.patient.ui.downloads.downloadpreview

import android.content.Context
import android.os.AsyncTask
import android.os.Environment
import com.dalredex.patient.injections.namedqualifier.WithoutLogoutInterceptor
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.UnknownHostException
import javax.inject.Inject
import okhttp3.ResponseBody
import timber.log.Timber

class DownloadPreviewPresenter @Inject constructor(@param:WithoutLogoutInterceptor private val withoutLogoutAPI: AppEndPoint) {

    /**
     * Set by injectView; reading it before that call throws, so the other methods depend on it.
     */
    private lateinit var mView: View

    fun injectView(view: View) {
        mView = view
    }

    fun downloadFileFromUrlAndStore(url: String, fileName: String) {
        mView.fileDownloadStart()

        withoutLogoutAPI.downloadFileFromUrl(url)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = { responseBody: ResponseBody? ->
                            if (responseBody != null) {
                                // Writing the stream blocks, so it runs off the main thread; on
                                // false the error is posted back to the main thread, where the
                                // view is otherwise called.
                                DoAsync {
                                    if (!writeResponseBodyToDisk(responseBody, url, fileName)) {
                                        AndroidSchedulers.mainThread().scheduleDirect { mView.fileDownloadError() }
                                    }
                                }.execute()
                            } else {
                                mView.fileDownloadError()
                            }
                        },
                        onError = {
                            it.printStackTrace()
                            if (mView.context != null) {
                                // An UnknownHostException is reported as no network and any other
                                // error as a generic failure; nothing is reported when the view
                                // has no context.
                                if (it is UnknownHostException) {
                                    mView.internetNotAvailable()
                                } else {
                                    mView.fileDownloadError()
                                }
                            }
                        }
                )
    }

    internal fun writeResponseBodyToDisk(
            body: ResponseBody,
            url: String,
            fileName: String): Boolean {
        try {
            // Pick the file extension from the URL
            var fileExt = ""
            // The first match wins: for example, fileName "scan" with a URL containing
            // "report.pdf" gives "scan.pdf", and a URL matching none of these keeps the bare name.
            if (url.contains(".pdf")) fileExt = ".pdf"
            else if (url.contains(".jpg")) fileExt = ".jpg"
            else if (url.contains(".jpeg")) fileExt = ".jpeg"
            else if (url.contains(".png")) fileExt = ".png"
            else if (url.contains(".webp")) fileExt = ".webp"
            val newFileName = fileName + fileExt
            Timber.d("FileName is: $newFileName")

            val futureStudioIconFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), newFileName)

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                val fileReader = ByteArray(4096)

                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0

                inputStream = body.byteStream()
                outputStream = FileOutputStream(futureStudioIconFile)

                // Copies in 4096-byte chunks until read returns -1; fileSize is -1 when the length
                // is unknown, which only affects the log line.
                while (true) {
                    val read = inputStream!!.read(fileReader)

                    if (read == -1) {
                        break
                    }

                    outputStream!!.write(fileReader, 0, read)

                    fileSizeDownloaded += read.toLong()

                    Timber.d("file download: $fileSizeDownloaded of $fileSize")
                }

                outputStream!!.flush()

                AndroidSchedulers.mainThread().scheduleDirect { mView.fileDownloadSuccess(futureStudioIconFile) }
                return true
            } catch (e: IOException) {
                return false
            } finally {
                inputStream?.close()

                outputStream?.close()
            }
        } catch (e: IOException) {
            return false
        }
    }

    /**
     * Runs the given lambda once on a background thread and produces no result.
     */
    class DoAsync(val handler: () -> Unit) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            handler()
            return null
        }
    }

    interface View {
        val context: Context?
        fun fileDownloadStart()
        fun internetNotAvailable()
        fun fileDownloadSuccess(fileObj: File)
        fun fileDownloadError()
    }
}
