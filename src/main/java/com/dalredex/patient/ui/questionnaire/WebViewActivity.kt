/*
 * Shows one page in a WebView, chosen from the launch intent: a bundled HTML asset for three known
 * titles, a remote terms PDF, a provider-filtered terms or privacy PDF, or any URL passed as an
 * extra. loadURL records the address in fileUrl and sends PDFs through an embedded viewer URL. The
 * options menu reads fileUrl to offer copying the link or opening it in a browser. The
 * WebViewClient shows and hides the progress layout, removes blog page chrome with injected
 * JavaScript, and passes link taps to handleUrl, which hands mailto and tel links to other apps.
 */
package com.dalredex.patient.ui.questionnaire

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.helper.CustomTypefaceSpanHelper

import java.net.URI

import timber.log.Timber

class WebViewActivity : BaseActivity() {

    /**
     * The layout must hold the toolbar, webView, progress, llFilter and the three provider
     * TextViews, since the rest of the class looks them up by id.
     */
    override fun getLayoutResId(): Int {
        return R.layout.activity_webview
    }

    /**
     * Connectivity changes are only logged; a page that is loading is not retried or reloaded
     * here.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternet isConnected $isInternetConnected")
    }

    /**
     * The last address given to loadURL, before any PDF viewer wrapping, so copy and open act on
     * the raw link. Asset pages loaded directly through WebView.loadUrl do not set it. While it is
     * null, onPrepareOptionsMenu leaves the menu items as inflated.
     */
    private var fileUrl: String? = null

    /**
     * Set at the start of initView so that onResume does not repeat the WebView setup.
     */
    private var viewInitialised = false

    /**
     * Only created in the "Terms and conditions" branch of initView. Otherwise it stays null and
     * analyticsForTermsCondition does nothing.
     */
    var mAnalytics: Analytics? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        statusBarColor(this, Color.WHITE)

        //change the overflow icon color
        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        toolbar?.let {
            it.overflowIcon?.setTint(Color.parseColor("#404040"))
        }

        // Installs a VM policy built with no options added, replacing any VM policy set earlier in
        // the process.
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())

        if (intent.hasExtra(SHOW_FILTER)) {

            //show filter layout
            val bundle = intent.extras
            // This is null when the intent has no extras. getInt returns 0 when WHICH_PAGE is
            // missing, so any value other than TERMS_PAGE (1), including POLICY_PAGE (2) or 0,
            // loads the privacy policy.
            val currentPage = bundle?.getInt(WHICH_PAGE)

            val llFilter = findViewById<LinearLayout>(R.id.llFilter)
            llFilter.visible()

            //click event for filter
            findViewById<TextView>(R.id.tvPriory).setOnClickListener {

                // The tapped view must come first, because only the first argument is highlighted.
                // This keeps exactly one provider looking selected.
                providerSelection(
                    findViewById<TextView>(R.id.tvPriory),
                    findViewById<TextView>(R.id.tvCareFirst),
                    findViewById<TextView>(R.id.tvAllDayDr)
                )

                // For example, WHICH_PAGE = 1 with this provider loads its terms PDF, and
                // WHICH_PAGE = 2 loads its privacy policy PDF.
                if (currentPage == TERMS_PAGE) {
                    loadURL("https://policies.example/static_files/policies/ProviderA_Terms_and_Conditions.pdf")
                } else {
                    loadURL("https://policies.example/static_files/policies/ProviderA_Privacy_Policy.pdf")
                }

            }

            //click event for filter
            findViewById<TextView>(R.id.tvCareFirst).setOnClickListener {

                providerSelection(
                    findViewById<TextView>(R.id.tvCareFirst),
                    findViewById<TextView>(R.id.tvPriory),
                    findViewById<TextView>(R.id.tvAllDayDr)
                )

                if (currentPage == TERMS_PAGE) {
                    loadURL("https://policies.example/static_files/policies/ProviderB_Terms_and_Conditions.pdf")
                } else {
                    loadURL("https://policies.example/static_files/policies/ProviderB_Privacy_Policy.pdf")
                }

            }

            //click event for filter
            findViewById<TextView>(R.id.tvAllDayDr).setOnClickListener {

                providerSelection(
                    findViewById<TextView>(R.id.tvAllDayDr),
                    findViewById<TextView>(R.id.tvPriory),
                    findViewById<TextView>(R.id.tvCareFirst)
                )

                if (currentPage == TERMS_PAGE) {
                    loadURL("https://policies.example/static_files/policies/ProviderC_Terms_and_Conditions.pdf")
                } else {
                    loadURL("https://policies.example/static_files/policies/ProviderC_Privacy_Policy.pdf")
                }

            }

            //select the first provider by default
            findViewById<TextView>(R.id.tvPriory).performClick()

        }

        // Runs after the filter listeners are attached, because initView's else branch clicks the
        // default provider again for titles it does not recognise.
        initView()
    }

    override fun onResume() {
        super.onResume()
        if (!viewInitialised) initView()
    }

    /**
     * change color for provider selection views
     */
    private fun providerSelection(
        textViewEnable: TextView,
        textViewDisable1: TextView,
        textViewDisable2: TextView
    ) {

        // Gives the selected view white text on the blue rounded background, and the two others
        // steel text on time_rounded_corner.
        textViewEnable.setTextColor(Color.WHITE)
        textViewEnable.background = ResourcesCompat.getDrawable(
            resources,
            R.drawable.button_blue_radius,
            null
        )

        textViewDisable1.setTextColor(ResourcesCompat.getColor(resources, R.color.steel, null))
        textViewDisable1.background = ResourcesCompat.getDrawable(
            resources,
            R.drawable.time_rounded_corner,
            null
        )

        textViewDisable2.setTextColor(ResourcesCompat.getColor(resources, R.color.steel, null))
        textViewDisable2.background = ResourcesCompat.getDrawable(
            resources,
            R.drawable.time_rounded_corner,
            null
        )

    }

    /**
     * All WebView related functionality should be here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        // Set before any loading so that a later onResume sees the setup as already done.
        viewInitialised = true
        // The javascript: URL injected in onPageFinished needs this.
        findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webView).settings.setAppCacheEnabled(false)
        // Every load goes to the network instead of the cache, so policy documents are fetched
        // again each time.
        findViewById<WebView>(R.id.webView).settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // Uses the intent's title, or falls back to the companion mTitle from the last newIntent
        // call. The match is on exact English strings. For example, "Terms and conditions" loads
        // the remote PDF and logs the analytics event, and any other title falls into the else
        // branch.
        when (intent.getStringExtra(Intent.EXTRA_TITLE) ?: mTitle) {

            "Limitations of our service" -> {
                findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/html/limitations_of_service.html")
            }
            "How we handle your data" -> findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/html/how_we_handle_data.html")
            "Terms and conditions" -> {
                mAnalytics = Analytics(this)
                loadURL("https://policies.example/static_files/policies/Service_Terms_and_Conditions.pdf")

                //capture analytics
                analyticsForTermsCondition()

            }
            "Consenting to our ID checks" -> findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/html/consenting_id_checks.html")
            else -> {
                // With neither SHOW_FILTER nor KEY_WEB_URL present, nothing is loaded.
                if (intent.hasExtra(SHOW_FILTER)) {
                    //click event for filter
                    findViewById<TextView>(R.id.tvPriory).performClick()
                } else if (intent.hasExtra(KEY_WEB_URL)) {
                    fileUrl = intent.getStringExtra(KEY_WEB_URL)
                    loadURL(fileUrl)
                }
            }
        }
        // Shown before the client is attached; it is hidden again on error, on first visible
        // content, or on finish.
        findViewById<LinearLayout>(R.id.progress)?.visible()
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            // invalidateOptionsMenu makes onPrepareOptionsMenu run again against the current
            // fileUrl on each navigation.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                findViewById<LinearLayout>(R.id.progress)?.visible()
                invalidateOptionsMenu()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                findViewById<LinearLayout>(R.id.progress)?.gone()
            }

            // Hides the spinner as soon as the new page is about to be drawn, which is earlier
            // than onPageFinished.
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                findViewById<LinearLayout>(R.id.progress)?.gone()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // strip the site header and footer from blog pages
                if (url != null && url.contains("https://blog-api.example")) {
                    view?.loadUrl(
                            "javascript:(function() {" +
                                    """ document.querySelector('.header_custom').remove();""" +
                                    """document.querySelector('.header-margin').remove();""" +
                                    "document.querySelector('.bg-gray').remove();" +
                                    "document.querySelector('footer').remove();" +
                                    "})();")
                }

                findViewById<LinearLayout>(R.id.progress)?.gone()
            }

            // Both overloads delegate to handleUrl, so link handling is the same on API levels
            // that call either one.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return handleUrl(view, request?.url?.toString())
            }

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleUrl(view, url)
            }
        }

    }

    private fun loadURL(url: String?) {
        fileUrl = url
        if (URI(url).path.endsWith("pdf")) {
            // The raw url is appended unencoded as the viewer's url parameter.
            findViewById<WebView>(R.id.webView).loadUrl("http://docs.google.com/gview?embedded=true&url=" + url)
        } else {
            findViewById<WebView>(R.id.webView).loadUrl(url)
        }
    }

    /**
     * Capture analytics for terms condition read
     */
    private fun analyticsForTermsCondition() {
        // Records the event with is_readed=yes each time the terms branch of initView runs.
        if (mAnalytics != null) {
            val mAnalyticsParam = Bundle()
            mAnalyticsParam.putString("is_readed", "yes")
            mAnalytics?.captureEvent("read_terms_and_condition", mAnalyticsParam)
        }
    }

    /**
     * Back walks the WebView history first, and the activity handles Back only when there is no
     * earlier page.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Check if the key event was the Back button and if there's history
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
            return true
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        return super.onKeyDown(keyCode, event)
    }

    private fun handleUrl(view: WebView?, url: String?): Boolean {
        url?.let {
            if ((it != "file:///android_asset/html/consenting_id_checks.html" && it != "file:///android_asset/html/limitations_of_service.html" && it != "file:///android_asset/html/how_we_handle_data.html" && it != "file:///android_asset/html/terms_condition.html") && !it.startsWith("mailto:") && !it.startsWith("tel:") && view != null) {
                view.loadUrl(url.replace("file:///android_asset/html/", "https://"))
            }
            // An email link opens with ACTION_SENDTO. A missing handler is ignored, and the
            // current page is then reloaded.
            if (it.startsWith("mailto:")) {
                val intent2 = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                try {
                    startActivity(intent2)
                } catch (e: ActivityNotFoundException) {
                    // No app on the device handles this link.
                }
                view?.reload()
                return true
            } else if (it.startsWith("tel:")) {
                // A phone link opens the dialler with ACTION_DIAL, then reloads, and returns
                // through the final return true.
                val intent2 = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                try {
                    startActivity(intent2)
                } catch (e: ActivityNotFoundException) {
                    // No app on the device handles this link.
                }
                view?.reload()
            }
        } ?: return false
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.webview_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        return when (item?.itemId) {
            R.id.menu_copy -> {
                (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("link", fileUrl))
                Toast.makeText(
                    this,
                    string_(this, R.string.text_copied),
                    Toast.LENGTH_LONG
                ).show()
                true
            }

            R.id.menu_default_browser -> {
                // Opens fileUrl with ACTION_VIEW, so the raw PDF address is used, not the
                // viewer-wrapped one.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fileUrl)))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        fileUrl?.let {

            // For addresses under the asset folder both items are hidden. Any other address shows
            // them and restyles their titles.
            if (it.contains("file:///android_asset/html/")) {

                menu?.findItem(R.id.menu_copy)?.isVisible = false

                menu?.findItem(R.id.menu_default_browser)?.isVisible = false

            } else {

                menu?.findItem(R.id.menu_copy)?.isVisible = true

                menu?.findItem(R.id.menu_default_browser)?.isVisible = true

                // change the font family for action bar menu items
                val customFont =
                    Typeface.createFromAsset(assets, "fonts/gotham_book.otf")
                val typefaceSpan = CustomTypefaceSpanHelper("customTextStyle", customFont)

                val s1 = SpannableString(string_(this, R.string.text_copy_link))
                s1.setSpan(typefaceSpan, 0, s1.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                // The title is drawn at 0.8 of the normal text size, across its whole length.
                s1.setSpan(RelativeSizeSpan(0.8F), 0, s1.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                menu?.findItem(R.id.menu_copy)?.title = s1

                val s2 = SpannableString(string_(this, R.string.text_open_default_browser))
                s2.setSpan(typefaceSpan, 0, s2.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                s2.setSpan(RelativeSizeSpan(0.8F), 0, s2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                menu?.findItem(R.id.menu_default_browser)?.title = s2

            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    companion object {
        /**
         * Shared by every instance in the process; it holds the title from the most recent
         * newIntent call and backs up a missing EXTRA_TITLE.
         */
        private var mTitle: String = ""

        fun newIntent(context: Context, title: String): Intent { //title: is used for get the Page decision.
            mTitle = title
            return Intent(context, WebViewActivity::class.java).apply {
                putExtra("KEY_BACK_ENABLE", true)
                putExtra(Intent.EXTRA_TITLE, title)
            }
        }

        /**
         * Same as the single-title overload, but also carries the URL that initView loads when the
         * title matches none of the four known pages.
         */
        fun newIntent(context: Context, title: String, fileUrl: String): Intent { //fileUrl: is used for load in web view.
            //title: is used for get the Page decision.
            mTitle = title
            val getIntent = Intent(context, WebViewActivity::class.java).apply {
                putExtra("KEY_BACK_ENABLE", true)
                putExtra(Intent.EXTRA_TITLE, title)
            }
            getIntent.putExtra(KEY_WEB_URL, fileUrl)
            return getIntent
        }

        /**
         * Extra key read by initView for the URL to load.
         */
        private var KEY_WEB_URL = "KeyWebUrl"

        /**
         * Only the presence of this extra is checked; its value is never read.
         */
        const val SHOW_FILTER = "ShowFilter"
        const val WHICH_PAGE = "CurrentPage"
        /**
         * Compared with WHICH_PAGE, where any other value, such as POLICY_PAGE, selects the
         * privacy policy PDFs.
         */
        const val TERMS_PAGE = 1
        const val POLICY_PAGE = 2
    }
}
