/*
 * Shows a web page inside a dialog, picked from the dialog's arguments. A title argument that
 * matches one of four exact strings selects a bundled HTML page or a hosted terms PDF; otherwise
 * the URL argument is shown through an embedded document viewer. onCreateView reads the arguments,
 * turns off caching, starts the load, shows the progress view and installs a client that hides it
 * again when a page finishes or fails. Links tapped in the page go through handleUrl, which passes
 * them to other apps or activities. onResume then sizes the window.
 */
package com.dalredex.patient.ui.questionnaire

import android.app.DialogFragment
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.LinearLayout

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.downloads.downloadpreview.DownloadPreviewActivity

class WebViewDialog : DialogFragment() {
    /**
     * Created only in the terms branch of onCreateView, so it stays null for every other page.
     */
    var mAnalytics: Analytics? = null

    /**
     * Assigned only in the fallback branch of onCreateView, from the LOAD_URL argument.
     */
    var fileUrl: String? = null
        get() = field

    companion object {
        private const val LINK_TITLE = "LinkTitle"
        private const val LOAD_URL = "LoadUrlInDialog"

        /**
         * Sets only LOAD_URL, so mTitle stays null and onCreateView takes its fallback branch.
         */
        fun newIntentForUrl(url: String): WebViewDialog {
            val webViewDialog = WebViewDialog()
            val args = Bundle()
            args.putString(LOAD_URL, url)
            webViewDialog.arguments = args
            return webViewDialog
        }

        /**
         * The title is compared by exact string in onCreateView to choose which page to load.
         */
        fun newIntentForTitle(title: String): WebViewDialog {
            val webViewDialog = WebViewDialog()
            val args = Bundle()
            args.putString(LINK_TITLE, title)
            webViewDialog.arguments = args
            return webViewDialog
        }
    }

    private var mTitle: String? = null

    /**
     * Sizing is done here because the dialog's window exists by now. For example, a display 1920
     * px high gives (1920 * 0.75).toInt() = 1440 px, at full width.
     */
    override fun onResume() {
        super.onResume()
        val size = Point()
        dialog.window?.windowManager?.defaultDisplay?.getSize(size)
        val height = size.y
        val window = dialog.window!!
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            (height * 0.75).toInt()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val dialogView = inflater.inflate(R.layout.dialog_webview, container, false)
        // This replaces the VM policy for the whole process, not only for this dialog.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        val args = arguments
        if (args != null && args.containsKey(LINK_TITLE)) {
            mTitle = args.getString(LINK_TITLE)
        }
        dialogView.findViewById<ImageButton>(R.id.ibCloseDialog).setOnClickListener { dismiss() }
        val webView = dialogView.findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.setAppCacheEnabled(false)
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        when (mTitle) {
            "Limitations of our service" -> {
                webView.loadUrl("file:///android_asset/html/limitations_of_service.html")
            }
            "How we handle your data" -> {
                webView.loadUrl("file:///android_asset/html/how_we_handle_data.html")
            }
            "Terms and conditions" -> {
                mAnalytics = Analytics(activity!!)
                // Keeping ":" and "/" unencoded leaves the PDF address readable, while other
                // reserved characters are percent-encoded so it fits into the viewer's url query
                // parameter.
                webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode("https://files.example/static_files/policies/Terms_and_Conditions.pdf", ":/"))
                analyticsForTermsCondition()
            }
            "Consenting to our ID checks" -> {
                webView.loadUrl("file:///android_asset/html/consenting_id_checks.html")
            }
            else -> {
                val args = arguments
                if (args != null && args.containsKey(LOAD_URL)) {
                    fileUrl = args.getString(LOAD_URL)
                }
                webView.loadUrl("https://docs.google.com/gview?embedded=true&url=${Uri.encode(fileUrl, ":/")}")
            }
        }
        // Shown after the load has started; only the client callbacks below hide it.
        val progressLoader = dialogView.findViewById<LinearLayout>(R.id.progress)
        progressLoader?.visible()
        webView.webViewClient = object : WebViewClient() {
            // Held per client, so each dialog view reloads an untitled page at most once.
            private var reloadedUntitled = false

            // Links are handed to handleUrl, which opens each outside the dialog
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url.toString()
                return handleUrl(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // An empty title triggers one reload, which fires onPageFinished again; after that
                // the page is left as it is.
                if (view != null && view.title == "" && !reloadedUntitled) {
                    reloadedUntitled = true
                    view.reload()
                }
                // The view is looked up again on each callback rather than captured from the outer
                // scope.
                val progressLoader = dialogView.findViewById<LinearLayout>(R.id.progress)
                if (progressLoader?.visibility == View.VISIBLE) {
                    dialogView.findViewById<LinearLayout>(R.id.progress)?.gone()
                }

            }

            // This callback also fires for failed subresources, so any failed resource hides the
            // loader even if the main page still loads.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                val progressLoader = dialogView.findViewById<LinearLayout>(R.id.progress)
                if (progressLoader?.visibility == View.VISIBLE) {
                    dialogView.findViewById<LinearLayout>(R.id.progress)?.gone()
                }

            }
        }
        return dialogView
    }

    /**
     * Fires whenever the terms page is opened, not when it is read to the end.
     */
    private fun analyticsForTermsCondition() {
        if (mAnalytics != null) {
            val bundle = Bundle()
            bundle.putString("is_readed", "yes")
            mAnalytics?.captureEvent("read_terms_and_condition", bundle)
        }
    }

    /**
     * Branch order matters: mailto and tel are checked before the ".pdf" substring test, so a mail
     * link whose text contains ".pdf" still opens a mail app. Returning true stops the WebView
     * from loading the link itself. Only a null URL returns false and lets it load.
     */
    private fun handleUrl(view: WebView?, url: String?): Boolean {
        when {
            url == null -> return false
            url.startsWith("mailto:") -> {
                val i = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                try {
                    startActivity(i)
                } catch (e: ActivityNotFoundException) {
                    // No app on the device handles this link.
                }
                view?.reload()
                return true
            }
            url.startsWith("tel:") -> {
                val i = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                try {
                    startActivity(i)
                } catch (e: ActivityNotFoundException) {
                    // No app on the device handles this link.
                }
                view?.reload()
                return true
            }
            // Matches anywhere in the URL. For example, a PDF link that ends in a query string
            // such as "?x=1" still goes to the preview activity.
            url.contains(".pdf") -> {
                startActivity(
                    DownloadPreviewActivity.newIntent(
                        activity!!,
                        "SampleClinic",
                        url
                    )
                )
                return true
            }
            // Links to the bundled pages are consumed, so the dialog stays on its current page.
            url == "file:///android_asset/html/consenting_id_checks.html" || url == "file:///android_asset/html/limitations_of_service.html" || url == "file:///android_asset/html/how_we_handle_data.html" || url == "file:///android_asset/html/terms_condition.html" -> {

                return true
            }
            else -> {
                // A relative link resolved against the asset folder becomes an https URL whose
                // host is the link's first path segment.
                startActivity(
                    WebViewActivity.newIntent(
                        activity!!,
                        "SampleClinic",
                        url.replace("file:///android_asset/html/", "https://")
                    )
                )

                return true
            }
        }
    }
}
