/*
 * A WebViewClient that takes over every link the page opens. Mailto and tel links go to the
 * device's mail or dialer app. Links containing ".pdf" open the download preview screen, and all
 * other links open a new WebViewActivity, each titled with the given title. Both
 * shouldOverrideUrlLoading overloads pass the URL to handleUrl.
 */
package com.dalredex.patient.ui.helper

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dalredex.patient.ui.downloads.downloadpreview.DownloadPreviewActivity
import com.dalredex.patient.ui.questionnaire.WebViewActivity

class CustomWebViewClient(val context: Context, val title: String) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return handleUrl(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return handleUrl(view, request?.url.toString())

    }

    private fun handleUrl(view: WebView?, url: String?): Boolean {
        url?.let {
            // Returning true tells the WebView not to load the URL itself. Only a null url returns
            // false.
            if (url.startsWith("mailto:")) {
                val i = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                try {
                    context.startActivity(i)
                } catch (e: ActivityNotFoundException) {
                    // No app on the device handles this link.
                }
                view?.reload()
                return true
            } else if (url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No app on the device handles this link.
                }
                view?.reload()
                return true
            } else if (url.contains(".pdf")) {
                context.startActivity(
                    DownloadPreviewActivity.newIntent(
                        context,
                        "Patient Leaflet - ${title}",
                        url
                    )
                )
                return true
            } else {
                context.startActivity(
                    WebViewActivity.newIntent(
                        context,
                        "Patient Leaflet - ${title}",
                        url
                    )
                )
                return true
            }
        }

        return false
    }
}
