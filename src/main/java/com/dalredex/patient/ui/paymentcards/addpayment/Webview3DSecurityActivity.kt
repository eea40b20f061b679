/*
 * Hosts a WebView that loads the URL passed in the intent, with JavaScript on and caching off, and
 * shows a progress view while pages load. newIntent packs a back-enable flag, a caller tag and the
 * URL into extras, and onCreate reads back only the URL. The WebViewClient set in onCreate drives
 * the progress view: a page start or a link navigation shows it, and the first drawn frame or a
 * load error hides it.
 */
package com.dalredex.patient.ui.paymentcards.addpayment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.inVisible
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_webview_security.*

class Webview3DSecurityActivity : BaseActivity() {

    companion object {
        const val WEB_URL = "weburl"

        /**
         * Every intent built here carries the URL extra, even when url keeps its default, so the
         * hasExtra check in onCreate passes for all of them; onCreate does not read the other two
         * extras.
         */
        fun newIntent(context: Context, enableClose: Boolean = true,calledFrom:String?=null,url:String=""): Intent {

            val intent = Intent(context, Webview3DSecurityActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE",enableClose).putExtra("CalledFrom",calledFrom).putExtra(WEB_URL,url)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusBarColor(Color.WHITE)
        toolbar.overflowIcon?.setTint(Color.parseColor("#1c2745"))
        tvTitle.gone()
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setAppCacheEnabled(false)
        webView.getSettings().useWideViewPort = false
        webView.getSettings().loadWithOverviewMode = true;
        progress?.visible()
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE)
        // The flag is static, so this turns off DevTools inspection for every WebView in the app
        // process, not only this one.
        WebView.setWebContentsDebuggingEnabled(false)
        if(intent.hasExtra(WEB_URL)) {
            webView.loadUrl(intent.getStringExtra(WEB_URL))
            webView.canGoBack()
            webView.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    progress?.visible()
                }

                // Returning the default result lets the WebView load the new URL itself, and the
                // progress view is shown first so the next page's commit can hide it again.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    progress?.visible()
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    progress?.gone()
                }

                // Hides the progress view when the new page first draws, without waiting for
                // onPageFinished, which adds nothing here.
                override fun onPageCommitVisible(view: WebView?, url: String?) {
                    super.onPageCommitVisible(view, url)
                    progress?.inVisible()
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                }

            }
        }
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {

    }

    override fun getLayoutResId(): Int = R.layout.activity_webview_security
}
