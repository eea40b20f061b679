/*
 * Shows one zoomable image on a pager page, taken from either a URL string or raw image bytes
 * stored in its arguments. The two newInstance overloads write those arguments, and onViewCreated
 * reads them back. Bytes are decoded to a bitmap and handed to Glide. A URL is loaded by Glide
 * with a progress view, which is hidden by both the success and the failure callback.
 */
package com.dalredex.patient.ui.imageviewer

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getFragmentView
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.imageviewer.ImageViewerActivity.Companion.KEY_DRAWABLE_BYTE_ARRAY
import com.dalredex.patient.ui.imageviewer.ImageViewerActivity.Companion.KEY_IS_DRAWABLE_FILE
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase

class ImageViewerViewPagerFragment : Fragment() {

    companion object {
        const val KEY_IMAGE_URL = "ImageUrlForPrescription"
        /**
         * Sets no mode flag, so onViewCreated treats this page as a URL page.
         */
        fun newInstance(imagePath : String): Fragment {
            val args = Bundle()
            args.putString(KEY_IMAGE_URL, imagePath)
            val fragment = ImageViewerViewPagerFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Stores the bytes together with the flag that sends onViewCreated down the decoding path.
         */
        fun newInstance(byteArray: ByteArray?): Fragment {
            val args = Bundle()
            args.putByteArray(KEY_DRAWABLE_BYTE_ARRAY, byteArray)
            args.putBoolean(KEY_IS_DRAWABLE_FILE, true)
            val fragment = ImageViewerViewPagerFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            getFragmentView(this, inflater, R.layout.fragment_view_prescription)



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments!!
        // The boolean flag, not the presence of bytes, picks the mode, and it defaults to the URL
        // path when absent.
        if (bundle.getBoolean(KEY_IS_DRAWABLE_FILE, false)) {
            val byteArray = bundle.getByteArray(KEY_DRAWABLE_BYTE_ARRAY)
            // decodeByteArray returns null for bytes it cannot decode; the check below then leaves
            // the image view empty.
            val decodedByte = BitmapFactory.decodeByteArray(byteArray, 0, byteArray!!.size)
            if (decodedByte != null) {
                requireView().findViewById<ImageViewTouch>(R.id.ivImage).setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN)
                // Glide.with(activity) ties the request to the hosting activity's lifecycle rather
                // than to this fragment's.
                Glide.with(activity!!).load(decodedByte).into(requireView().findViewById<ImageViewTouch>(R.id.ivImage))
            }
        } else {
            // A null or empty URL leaves the page blank, with no progress view shown.
            bundle.getString(KEY_IMAGE_URL).let {
                if (!it.isNullOrEmpty()) {
                    requireView().findViewById<ImageViewTouch>(R.id.ivImage).setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN)
                    // Show progress while the remote image loads.
                    requireView().findViewById<LinearLayout>(R.id.progress).visible()
                    // The listener exists only to hide the progress view once the load ends,
                    // whether it succeeds or fails.
                    Glide.with(activity!!).load(it).listener(object : RequestListener<Drawable?> {
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean):
                                Boolean {
                            // Reads the fragment's current view through safe calls, because the
                            // load can end after the view is destroyed, when view is null.
                            this@ImageViewerViewPagerFragment.view?.findViewById<LinearLayout>(R.id.progress)?.gone()
                            // Returning false lets Glide carry on with its default handling
                            // instead of treating the event as consumed.
                            return false
                        }

                        override fun onResourceReady(
                                resource: Drawable?,
                                model: Any?,
                                target: Target<Drawable?>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                        ): Boolean {

                            this@ImageViewerViewPagerFragment.view?.findViewById<LinearLayout>(R.id.progress)?.gone()
                            // Returning false lets Glide still put the loaded drawable into the
                            // ImageViewTouch target.
                            return false

                        }
                    }).into(requireView().findViewById<ImageViewTouch>(R.id.ivImage))
                }
            }
        }
    }
}
