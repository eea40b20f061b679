/*
 * Hosts the document list for one category, named by the title extra. onCreate reads and displays
 * that title, then setupTabs maps it to a document type string for DownloadFragment.newInstance.
 * The new fragment goes into flDownloadContainer and is recorded in mDownloadFragments.
 * Connectivity changes reported by BaseActivity are forwarded to the fragment at
 * mCurrentTabPosition.
 */
package com.dalredex.patient.ui.downloads

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.ui.base.BaseActivity

class DownloadsActivity : BaseActivity() {
    companion object{
        const val TOOLBAR_TITLE = "toolbartitle"
        const val SELECTED_INDEX_KEY: String = "selected_index_key"

        /**
         * With no title extra, toolbarTitle stays null, setupTabs matches no branch and no
         * fragment is added.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, DownloadsActivity::class.java).putExtra("KEY_BACK_ENABLE", true)
        }

        /**
         * Pass one of DownloadHistoryActivity's DOWNLOAD_TYPE_ constants; any other string is
         * shown as the title but adds no fragment.
         */
        fun newIntent(context: Context,toolbartitle: String): Intent {
            return Intent(context, DownloadsActivity::class.java).putExtra("KEY_BACK_ENABLE", true).putExtra(
                TOOLBAR_TITLE, toolbartitle)
        }
    }
    /**
     * Positions in this list are the indexes used by mCurrentTabPosition and showHide, in the
     * order addFragment appends them.
     */
    private val mDownloadFragments = ArrayList<Fragment>()
    /**
     * Nothing shown here changes it, so connectivity changes go to the first fragment added.
     */
    private var mCurrentTabPosition:Int = 0
    private var toolbarTitle: String? = null

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        try {
            // With no fragment added, index 0 throws IndexOutOfBoundsException, and a
            // non-DownloadFragment entry fails the cast; the catch logs either and ignores the
            // change.
            val familyFragmentsList = mDownloadFragments[mCurrentTabPosition] as DownloadFragment
            familyFragmentsList.handleInternetAccess(isInternetConnected)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_download
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tab fragments are added again, so restored ones are dropped first.
        removeRestoredFragments<DownloadFragment>(savedInstanceState)

        toolbarTitle = intent.getStringExtra(TOOLBAR_TITLE)

        findViewById<TextView>(R.id.tvTitle).gone()

        statusBarColor(resources.getColor(R.color.white))

        findViewById<TextView>(R.id.toolbar_title).text = toolbarTitle

        setupTabs()
    }

    /**
     * The fragment is recorded before its transaction commits; commitAllowingStateLoss lets the
     * add run after state is saved, at the cost of losing it on restore.
     */
    fun addFragment(fragment: Fragment, layout: Int) {
        mDownloadFragments.add(fragment)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(layout, fragment)
        transaction.commitAllowingStateLoss()
    }


    /**
     * Commits a separate transaction per position, showing tabPosition and hiding the rest, so
     * positions 0 to 3 must all exist in mDownloadFragments.
     */
    private fun showHide(tabPosition: Int) {
        for (position in 0..3) {
            if (position == tabPosition) {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.show(mDownloadFragments[position])
                transaction.commitAllowingStateLoss()
            } else {
                val transaction = supportFragmentManager.beginTransaction()
                transaction.hide(mDownloadFragments[position])
                transaction.commitAllowingStateLoss()
            }
        }
    }


    /**
     * Maps the title to the document type the fragment requests; a title matching none of these
     * adds nothing. Other Notes and Invoice (the in-app notification's title) load the invoice type.
     */
    private fun setupTabs() {
        when(toolbarTitle){
            DownloadHistoryActivity.DOWNLOAD_TYPE_SICK_NOTE->{
                // Example: the title "Fit Note" creates a fragment requesting the "fit_note"
                // document type.
                addFragment(DownloadFragment.newInstance("fit_note"),R.id.flDownloadContainer)
            }
            DownloadHistoryActivity.DOWNLOAD_TYPE_PRESCRIPTION ->{
                addFragment(DownloadFragment.newInstance("prescription"),R.id.flDownloadContainer)
            }

            DownloadHistoryActivity.DOWNLOAD_TYPE_REFERRAL_NOTE ->{
                addFragment(DownloadFragment.newInstance("referral_letter"),R.id.flDownloadContainer)
            }


            DownloadHistoryActivity.DOWNLOAD_TYPE_OTHER, DownloadHistoryActivity.DOWNLOAD_TYPE_INVOICE ->{
                addFragment(DownloadFragment.newInstance("invoice"),R.id.flDownloadContainer)
            }
        }
    }

}
