/*
 * Robolectric tests of three viewers, run against the addresses in the patient.blog.url and
 * patient.api.url system properties: the web view a news row opens, the web dialog for a document,
 * and the image viewer. The web tests check what is loaded and that mailto links leave the app as
 * ACTION_SENDTO intents, and the image test checks paging and the page index returned as the
 * result.
 */
package com.dalredex.patient.records

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.imageviewer.ImageViewerActivity
import com.dalredex.patient.ui.questionnaire.WebViewActivity
import com.dalredex.patient.ui.questionnaire.WebViewDialog
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(AppTestRunner::class)
class ViewersTest {

    /** A tap on a link in the page, as the web view hands it to its client. */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun aNewsPageOnThisMachineOpensInTheWebViewAndItsLinksOutsideIt() {
        val home = Ui.signIn()
        val news = home.findViewById<RecyclerView>(R.id.rvBlog)
        // The adapter may still be null or empty while the feed loads; the lambda counts null as
        // zero rows, so row 0 is tapped only once one exists.
        Ui.waitUntil("the news") { (news.adapter?.itemCount ?: 0) > 0 }
        Ui.tap(Ui.row(news, 0))
        val page = Ui.next<WebViewActivity>()

        val view = page.findViewById<WebView>(R.id.webView)
        val address = shadowOf(view).lastLoadedUrl
        // The loaded address is also the failure message, so a wrong page shows which URL was
        // loaded; both menu items are then checked against this same address.
        assertTrue(address, address.startsWith(System.getProperty("patient.blog.url")!!))
        shadowOf(page).clickMenuItem(R.id.menu_default_browser)
        val browser = shadowOf(Ui.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(address, browser.dataString)
        shadowOf(page).clickMenuItem(R.id.menu_copy)
        assertEquals(address, Ui.app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        // This calls the String overload of shouldOverrideUrlLoading and the dialog test calls the
        // WebResourceRequest one, so between them both overloads are run.
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "mailto:help@example.com")
        assertEquals(Intent.ACTION_SENDTO, shadowOf(Ui.app).nextStartedActivity.action)
    }

    @Test
    fun theWebDialogShowsADocumentOnThisMachineAndOpensItsLinksOutsideIt() {
        val document = System.getProperty("patient.api.url") + "/files/1/leaflet.pdf"
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = WebViewDialog.newIntentForUrl(document)
        // fragmentManager here is the platform Activity.getFragmentManager, so the dialog is shown
        // as an android.app fragment from a plain Activity host.
        dialog.show(screen.fragmentManager, "leaflet")
        Ui.waitUntil("the dialog") { dialog.view != null }

        val view = dialog.view!!.findViewById<WebView>(R.id.webView)
        // The dialog is expected to wrap the document in the Google Docs viewer, with the document
        // address appended after url= as it is, not percent-encoded.
        assertEquals("https://docs.google.com/gview?embedded=true&url=$document", shadowOf(view).lastLoadedUrl)
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request("mailto:help@example.com"))
        assertEquals(Intent.ACTION_SENDTO, shadowOf(Ui.app).nextStartedActivity.action)
        Ui.tap(dialog.view!!.findViewById<View>(R.id.ibCloseDialog))
        Ui.waitUntil("the dialog to close") { !dialog.isAdded }
    }

    @Test
    fun severalImagesArePagedAndTheViewerReturnsThePageShown() {
        val images = (1..3).map { File(Ui.app.cacheDir, "image$it.png").apply { writeBytes(ByteArray(16)) }.path }
        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java,
            ImageViewerActivity.newIntent(Ui.app, Gson().toJson(images))).setup().get()

        val pager = viewer.findViewById<ViewPager>(R.id.vpPrescription)
        assertEquals(3, pager.adapter!!.count)
        assertTrue(viewer.findViewById<View>(R.id.vpIndicator).isShown)
        pager.currentItem = 2
        Ui.tap(viewer, R.id.ivClose)

        assertTrue(viewer.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).resultCode)
        // -1 is what getIntExtra gives when the extra is absent, and page 2 was chosen above, so
        // only a viewer that returns the page actually shown passes.
        assertEquals(2, shadowOf(viewer).resultIntent.getIntExtra(ImageViewerActivity.KEY_CURRENT_POSITION, -1))
    }
}
