/*
 * Shows a full-screen pager of images: either a JSON list of image URLs or a single image passed
 * as bytes. The two newIntent overloads write the extras. onCreate reads them back in
 * getDataFromIntent, then initViewPager builds one fragment per image and records the shown page
 * through a page-change listener. Closing by back, the up button or the close icon puts that page
 * index into the result intent with RESULT_OK, so the caller can restore its position.
 */
package com.dalredex.patient.ui.imageviewer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.inVisible
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.helper.ImageViewTouchViewPager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_view_prescription.*

class ImageViewerActivity : BaseActivity() {
    // Set only in URL-list mode. In byte mode it stays uninitialised, so every read must first
    // check isDrawableImage.
    private lateinit var imageList: ArrayList<String>
    // Updated by the pager listener and returned to the caller as KEY_CURRENT_POSITION.
    private var currentPosition = 0
    private var isDrawableImage = false

    companion object {
        const val IMAGE_VIEWER_SCREEN = 8000
        private const val KEY_IMAGE_LIST_DATA = "KEY_IMAGE_LIST_DATA"
        const val KEY_DRAWABLE_BYTE_ARRAY = "KEY_DRAWABLE_BYTE_ARRAY"
        private const val KEY_CURRENT_IMAGE = "KEY_CURRENT_IMAGE"
        const val KEY_CURRENT_POSITION = "KeyCurrentPosition"
        const val KEY_IS_DRAWABLE_FILE = "IsDrawableFile"

        /**
         * The list must be a JSON array of strings, for example ["a.jpg","b.jpg"], with position 1
         * opening on the second image.
         */
        fun newIntent(context : Context, jsonImageList : String, position : Int = 0)
        =  Intent(context, ImageViewerActivity::class.java).putExtra(KEY_IMAGE_LIST_DATA, jsonImageList).putExtra(
            KEY_CURRENT_IMAGE, position)

        /**
         * The flag set here is what switches the activity and its fragment into byte mode.
         */
        fun newIntent(context : Context, drawableByte : ByteArray?)
            =  Intent(context, ImageViewerActivity::class.java).putExtra(KEY_DRAWABLE_BYTE_ARRAY, drawableByte).putExtra(
                KEY_IS_DRAWABLE_FILE, true)
    }

    // Android requires requestWindowFeature before any content is added, so this relies on the
    // layout id being asked for before the content view is set.
    override fun getLayoutResId() =
            run {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
                R.layout.activity_view_prescription
            }

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        if (!isInternetConnected) {
            noInternetConnection()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getDataFromIntent()
        initViewPager()
        ivClose.setOnClickListener {
            closeImageViewer()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            closeImageViewer()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        closeImageViewer()
    }

    private fun closeImageViewer() {
        // Reuses the launching intent as the result, so the caller gets its original extras plus
        // the last page index.
        intent.putExtra(KEY_CURRENT_POSITION, currentPosition)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun noInternetConnection() {
        setSnackBar(rlRootView, string_(this, R.string.error_network))
    }

    private fun getDataFromIntent() {
        // The byte-mode flag takes priority; only without it is the JSON list parsed.
        if (intent.hasExtra(KEY_IS_DRAWABLE_FILE) && intent.getBooleanExtra(KEY_IS_DRAWABLE_FILE, false)) {
            isDrawableImage = true
        } else {
            isDrawableImage = false
            val jsonImageList = intent.getStringExtra(KEY_IMAGE_LIST_DATA)
            val type = object : TypeToken<List<String>>() {}.type
            // Gson builds an ArrayList for a List type, which is what lets this cast succeed.
            imageList = Gson().fromJson(jsonImageList, type) as ArrayList<String>
        }
    }

    private fun initViewPager() {
        val adapter = ImageViewerAdapter(supportFragmentManager)
        if (isDrawableImage) {
            // Byte mode always shows exactly one page.
            adapter.addFragment(ImageViewerViewPagerFragment.newInstance(intent.getByteArrayExtra(KEY_DRAWABLE_BYTE_ARRAY)))
        } else {
            for (image in imageList) {
                adapter.addFragment(ImageViewerViewPagerFragment.newInstance(image))
            }
        }
        vpPrescription.adapter = adapter
        // Only this listener changes currentPosition, so a viewer closed without paging reports
        // the value it already holds.
        vpPrescription.addOnImageViewPageChangeListener(object : ImageViewTouchViewPager.ImageViewPageChangeListener {
            override fun onPageChange(position: Int) {
                currentPosition = position
            }
        })
        vpIndicator.setViewPager(vpPrescription)

        if (!isDrawableImage) {
            vpPrescription.currentItem = intent.getIntExtra(KEY_CURRENT_IMAGE, 0)
            // The indicator shows only for more than one image: three URLs make it visible, one
            // hides it.
            vpIndicator.visibility = if (imageList.size > 1) (View.VISIBLE) else (View.INVISIBLE)
        } else vpIndicator.inVisible()
    }
}
