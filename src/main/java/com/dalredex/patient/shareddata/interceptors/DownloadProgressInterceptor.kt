/*
 * Swaps the body of each response to a tagged request for a ProgressResponseBody. That body's
 * source counts bytes and posts the running total to SimpleEventBus. Events are posted on whatever
 * thread reads the body.
 */
package com.dalredex.patient.shareddata.interceptors

import com.dalredex.patient.AppApplication
import com.dalredex.patient.shareddata.eventbus.SimpleEventBus
import com.dalredex.patient.shareddata.model.ProgressEvent
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer
import javax.inject.Inject

/**
 * Reports the progress of downloads that carry a "download-identifier" header ("<millis>_<row>")
 * as ProgressEvents on the shared bus, each time more bytes are read. Other calls pass untouched.
 */
class DownloadProgressInterceptor : Interceptor {

    @Inject
    lateinit var mEventBus: SimpleEventBus

    /**
     * Injection runs in the constructor, so mEventBus is set before intercept can be called.
     */
    init {
        // Built with a plain constructor in RetrofitModule, so it asks the component for its bus.
        AppApplication.instance.component.inject(this)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // The header is checked after proceed, so a call without the header, or a response without
        // a body, is returned as it came.
        val identifier = request.header(DOWNLOAD_IDENTIFIER) ?: return response
        val body = response.body ?: return response
        // The row is the text after the last underscore: "12_3" gives 3, while no underscore or a
        // non-number gives -1.
        val position = identifier.substringAfterLast('_', "").toIntOrNull() ?: -1
        return response.newBuilder()
            .body(ProgressResponseBody(body) { bytesRead, contentLength ->
                mEventBus.post(ProgressEvent(identifier, contentLength, bytesRead, position))
            })
            .build()
    }

    private class ProgressResponseBody(
        private val body: ResponseBody,
        private val onRead: (bytesRead: Long, contentLength: Long) -> Unit
    ) : ResponseBody() {
        /**
         * Lazy, so source() always hands out the same counting stream; building a new one on each
         * call would restart the total at 0.
         */
        private val source: BufferedSource by lazy { counting(body.source()).buffer() }

        override fun contentType(): MediaType? = body.contentType()

        override fun contentLength(): Long = body.contentLength()

        override fun source(): BufferedSource = source

        private fun counting(source: Source): Source = object : ForwardingSource(source) {
            var totalBytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                if (bytesRead != -1L) {
                    totalBytesRead += bytesRead
                    // contentLength is -1 when the length is unknown, and that -1 goes into the
                    // event as it is.
                    onRead(totalBytesRead, body.contentLength())
                }
                return bytesRead
            }
        }
    }

    companion object {
        const val DOWNLOAD_IDENTIFIER = "download-identifier"
    }
}
