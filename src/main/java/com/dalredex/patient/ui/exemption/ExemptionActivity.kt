/*
 * Shows the user's current exemption certificate, lets them pick a different exemption and attach
 * an image as evidence, and passes each choice to ChooseExemptionPresenter for upload. On create
 * the presenter is asked for the existing exemption and answers through the View callbacks, which
 * switch between the certificate, empty-state and no-internet panels. Choosing an exemption goes
 * out to ExemptionChooseActivity and comes back through onActivityResult. Images from the camera,
 * the gallery or Google Photos pass through the CropImage cropper and end in loadImage, which
 * uploads pickedFile. pickedFile, imageUri and the two exemption strings are shared state: each
 * result branch writes them and every upload reads them.
 */
package com.dalredex.patient.ui.exemption

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.bitmapFromUri
import com.dalredex.patient.commons.extensions.getPath
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setCustomClickListener
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.nhsprescription.exemption.chooseexemption.ChooseExemptionPresenter
import com.dalredex.patient.ui.nhsprescription.exemption.model.ExemptionResponseModel
import com.dalredex.patient.ui.nhsprescription.exemption.model.UserExemptionModel
import com.dalredex.patient.ui.profile.ImagePickerHelper
import com.google.gson.Gson
import com.theartofdev.edmodo.cropper.CropImage
import kotlinx.android.synthetic.main.activity_exemption.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import javax.inject.Inject

import timber.log.Timber

class ExemptionActivity : BaseActivity(), ChooseExemptionPresenter.View {

    /**
     * Injected in onCreate before injectView, so it must not be touched earlier. Its disposables
     * own every click subscription made here, and safeDispose in onDestroy releases them.
     */
    @Inject
    lateinit var presenter: ChooseExemptionPresenter
    private var mAnalytics: Analytics? = null

    private var imagePickerHelper: ImagePickerHelper? = null
    private var imageUri: Uri? = null
    /**
     * Set either from the stored exemption in populateActiveExemption or from the chooser result.
     * Every upload reads both strings, and Kotlin throws if one is read before either path has
     * assigned it.
     */
    private lateinit var exemptionIndex: String
    private lateinit var exemptionText: String
    /**
     * Written only by handleInternetAccess. Retry consults it only after the chooser has been
     * launched.
     */
    private var isInternetConnected: Boolean = true
    var exemptionData: UserExemptionModel? = null
    /**
     * True from launching the chooser until the next populateActiveExemption. It decides whether
     * Retry refetches or just restores a panel.
     */
    private var isChangeExemptionCalled: Boolean = false
    /**
     * The last image produced by any source (camera file, gallery path, Photos cache copy or crop
     * output); loadImage uploads this file.
     */
    private var pickedFile: File? = null

    /**
     * Does nothing while mAnalytics is null, which it is until onCreate has created it after
     * calling getExistExemption.
     */
    override fun captureAnalyticsEventForChangeExemption() {
        mAnalytics?.let {

            val bundle = Bundle()
            bundle.putString("is_changed", "yes")

            it.captureEvent("change_exemption_certificate_from_record", bundle)
        }
    }

    /**
     * Losing the connection swaps to the no-internet panel. Regaining it does not restore the view
     * here; showExemptionView or Retry does that.
     */
    override fun handleInternetAccess(isConnection: Boolean) {
        isInternetConnected = isConnection
        if (!isInternetConnected) {
            setVisibleExemptionView(false)
        }
    }

    override fun showExemptionView() {
        setVisibleExemptionView(true)
    }

    /**
     * Shows either the certificate panel or the no-internet panel and always hides the empty
     * state. For example, false makes cnstrExemptionView GONE and llInternetView VISIBLE.
     */
    private fun setVisibleExemptionView(isVisibility: Boolean) {
        cnstrExemptionView.visibility = if(isVisibility) View.VISIBLE else View.GONE
        llEmptyView.gone()
        llInternetView.visibility = if(isVisibility) View.GONE else View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        presenter.getExistExemption()
        mAnalytics = Analytics(this)
        imagePickerHelper = ImagePickerHelper(this)
        tvTitle.visibility = android.view.View.GONE
        btnUploadEvidence.setCustomClickListener(presenter.disposables) {
            imagePickerHelper?.selectOptionToLoadOnlyImagePicker()
        }
        ivExemptionImage.setCustomClickListener(presenter.disposables) {
            imagePickerHelper?.selectOptionToLoadOnlyImagePicker()
        }

        // Before the chooser has been launched, Retry refetches the existing exemption. Afterwards
        // it only re-shows the certificate panel if connected, otherwise it repeats the network
        // error.
        btnRetry.setCustomClickListener(presenter.disposables) {
            if (!isChangeExemptionCalled) {
                presenter.getExistExemption()
            } else {
                if (isInternetConnected) setVisibleExemptionView(true)
                else internetNotAvailable()
            }
        }

        tvDontHaveEvidence.setCustomClickListener(presenter.disposables) {
            // Uploads with no file, so only the current exemption strings are sent.
            presenter.uploadExemption(null, exemptionIndex, exemptionText)
        }
    }

    override fun getContext(): Context {
        return this
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here also drops the click listeners registered on presenter.disposables.
        presenter.safeDispose()
    }

    override fun internetNotAvailable() {
        setVisibleExemptionView(false)
        flExemptions.setSnackBar(string_(this, R.string.error_network))
    }

    override fun internalServer() {
        displayMessage(string_(this, R.string.error_internal_server))
    }

    override fun displayMessage(message: String) {
        flExemptions.setSnackBar(message)
    }

    override fun uploadedSuccessfully() {
        // Switches to the layout that has a certificate: certificate block and change link shown,
        // upload buttons hidden.
        alreadyExitView(true)
        displayMessage(string_(this, R.string.text_exemption_upload_successfully))
    }

    /**
     * With a model, fills the certificate panel, keeps the model for the comparison in
     * onActivityResult and for passing to the chooser, and loads its image URL. Without one, shows
     * the empty state with an add button. Both paths reset isChangeExemptionCalled, so Retry
     * refetches again.
     */
    override fun populateActiveExemption(data: ExemptionResponseModel?) {

        if (data?.userExemptionModel != null) {

            setVisibilityForNoExemptionAvailable(false)
            tvHeaderExemption.text = string_(this, R.string.exemption_title)
            tvDescriptionExemption.text = string_(this, R.string.valid_exemption_certificate_info)
            tvUploadChangeCertificate.text = string_(this, R.string.upload_exemption_certificate)

            llExemptionCertificate.visible()
            exemptionData = data?.userExemptionModel
            tvExemptionIndex.text = exemptionData?.exemption
            tvExemptionText.text = exemptionData?.text
            // Both fields must be non-null here; the !! throws otherwise.
            exemptionIndex = exemptionData?.exemption!!
            exemptionText = exemptionData?.text!!

            Glide.with(this)
                    .asBitmap()
                    .load(exemptionData?.exemptionURL)
                    .apply(
                            RequestOptions()
                                    .error(R.drawable.ic_imagegallery)
                                    .placeholder(R.drawable.ic_imagegallery)
                    )
                    .into(ivExemptionImage)
            isChangeExemptionCalled = false
            tvUploadChangeCertificate.setCustomClickListener(presenter.disposables) {
                onClickOfAddOrChangeExemption()
            }

        } else {
            setVisibilityForNoExemptionAvailable(true)
            isChangeExemptionCalled = false
            btnEmptyAddContent.setCustomClickListener(presenter.disposables) {
                onClickOfAddOrChangeExemption()
            }
        }
    }

    /**
     * Marks change mode so Retry no longer refetches. The stored model goes to the chooser as JSON
     * only if one exists, and the answer returns under SELECT_EXEMPTION.
     */
    private fun onClickOfAddOrChangeExemption() {

        isChangeExemptionCalled = true
        val i = ExemptionChooseActivity.newIntent(this)
        exemptionData?.let {
            val json = Gson().toJson(it)
            i.putExtra(PASS_CHOOSE_EXEMPTION_DATA, json)
        }
        startActivityForResult(i, SELECT_EXEMPTION)
    }

    /**
     * true shows the empty-state panel and fills its icon and texts; false shows the certificate
     * panel. The no-internet panel is hidden in both cases.
     */
    private fun setVisibilityForNoExemptionAvailable(isVisibility: Boolean) {

        cnstrExemptionView.visibility = if(isVisibility) View.GONE else View.VISIBLE
        llEmptyView.visibility = if(isVisibility) View.VISIBLE else View.GONE
        llInternetView.gone()

        if (isVisibility) {
            ivEmptyErrorIcon.visible()
            tvEmptyErrorTitle.visible()
            tvEmptyErrorDesc.visible()
            btnEmptyAddContent.visible()
            ivEmptyErrorIcon.setImageResource(R.drawable.ic_icnoexemptions)
            tvEmptyErrorTitle.text = string_(this, R.string.text_no_exemption)
            tvEmptyErrorDesc.text = string_(this, R.string.text_no_exemption_desc)
            btnEmptyAddContent.text = string_(this, R.string.text_btn_add_exemption)
        }
    }

    override fun showLoadingIndicator(isVisibility: Boolean) {
        // The safe call skips the update when the progress view is absent.
        progress?.visibility = if (isVisibility) View.VISIBLE else View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // If the intent is null, the previous exemption strings stay in place and are used
            // below.
            SELECT_EXEMPTION -> if (resultCode == Activity.RESULT_OK) {
                setVisibilityForNoExemptionAvailable(false)

                if (data != null) {
                    exemptionIndex = data.getStringExtra(ExemptionActivity.EXEMPTION_INDEX)
                    exemptionText = data.getStringExtra(ExemptionActivity.EXEMPTION_TEXT)
                }

                // Choosing the stored exemption again keeps its certificate and shows only the
                // change link. A different one, for example stored "A" and returned "B", hides the
                // old certificate and uploads "B" at once with no file, leaving the upload button
                // for evidence.
                if (exemptionIndex == exemptionData?.exemption) {
                    llExemptionCertificate.visible()
                    btnUploadEvidence.gone()
                    tvDontHaveEvidence.gone()
                    tvUploadChangeCertificate.visible()
                } else {
                    viewLine1.gone()
                    llExemptionCertificate.gone()
                    viewLine2.gone()
                    btnUploadEvidence.visible()
                    tvUploadChangeCertificate.gone()
                    presenter.uploadExemption(null, exemptionIndex, exemptionText)
                }
            }

            // image written to the helper's file
            0 -> if (resultCode === Activity.RESULT_OK) {
                // The camera image is cropped first. Any exception falls back to loadImage, which
                // uploads the uncropped file.
                val file = imagePickerHelper?.mFile
                pickedFile = file

                imageUri = Uri.fromFile(file)
                try {
                    if (imageUri != null) {
                        imagePickerHelper?.cropImage(imageUri, false)
                    } else {
                        loadImage()
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    loadImage()
                }

            }

            // image chosen from the gallery
            1 -> {
                // Google Photos URIs are copied to a cache file by PhotosAsyncTask. Other URIs are
                // resolved to a filesystem path with getPath and then cropped. Any exception,
                // including a null intent or path hitting !!, shows the invalid-picture message.
                if (resultCode == Activity.RESULT_OK) {
                    if (resultCode == Activity.RESULT_OK) {
                        try {


                            contentResolver.notifyChange(data?.data!!, null)
                            imageUri = data?.data

                            if (imageUri.toString().contains("content://com.google.android.apps.photos")) {
                                PhotosAsyncTask().execute()
                            } else {

                                val path: String = getPath(this, imageUri!!)!!
                                pickedFile = File(path)

                                imagePickerHelper?.cropImage(imageUri, false)


                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                            displayMessage(string_(this, R.string.text_error_invalid_google_pic))

                        }

                    }
                }
            }

            // On success the cropped output replaces pickedFile. On a crop error, loadImage still
            // runs and uploads the previously picked, uncropped file. Any other result, such as a
            // cancel, does nothing.
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val result = CropImage.getActivityResult(data)
                if (result != null && resultCode == Activity.RESULT_OK) {
                    imageUri = result.uri
                    pickedFile = File(imageUri?.path)
                    loadImage()
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Timber.d(result?.error.toString())
                    loadImage()
                }
            }
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // permission for picking an image
            2005 -> {
                // A denial does nothing, so the picker simply stays closed.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imagePickerHelper?.actionPickImage()
                }
            }
            // permissions for taking an image
            2004 -> if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Needs at least two results, both granted; denying either one skips the camera
                // silently.
                imagePickerHelper?.actionTakeImage()
            }
        }
    }


    /**
     * Shows the certificate layout, uploads pickedFile only when it is non-null, and displays it.
     * Glide shows the gallery drawable while loading or on failure. The labels take the exemption
     * currently held.
     */
    private fun loadImage() {
        alreadyExitView(true)
        pickedFile?.let {
            presenter.uploadExemption(pickedFile!!, exemptionIndex, exemptionText)
        }
        Glide.with(this)
                .load(pickedFile)
                .apply(
                        RequestOptions()
                                .error(R.drawable.ic_imagegallery)
                                .placeholder(R.drawable.ic_imagegallery)
                )
                .into(ivExemptionImage)
        tvExemptionIndex.text = exemptionIndex
        tvExemptionText.text = exemptionText
    }

    /**
     * true shows the certificate and change link and hides the upload and no-evidence controls;
     * false reverses all four.
     */
    private fun alreadyExitView(isExist: Boolean) {
        llExemptionCertificate.visibility = if (isExist) View.VISIBLE else View.GONE
        btnUploadEvidence.visibility = if (isExist) View.GONE else View.VISIBLE
        tvDontHaveEvidence.visibility = if (isExist) View.GONE else View.VISIBLE
        tvUploadChangeCertificate.visibility = if (isExist) View.VISIBLE else View.GONE
    }

    override fun getLayoutResId(): Int = R.layout.activity_exemption

    companion object {
        /**
         * Request code for the chooser. EXEMPTION_INDEX and EXEMPTION_TEXT are the extras read
         * from its result.
         */
        const val SELECT_EXEMPTION = 888
        const val EXEMPTION_INDEX = "EXEMPTION_INDEX"
        const val EXEMPTION_TEXT = "EXEMPTION_TEXT"
        const val PASS_CHOOSE_EXEMPTION_DATA = "AlreadyExistChooseExemptionData"

        fun newIntent(context: Context): Intent {
            val intent = Intent(context, ExemptionActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE",true)
            return intent
        }
    }

    /**
     * Runs the copy off the main thread. The image at imageUri is re-encoded as PNG into a new
     * cache file, imageUri is pointed at that file, and onPostExecute sends it to the cropper. The
     * failed flag carries errors from the background to the main thread.
     */
    internal inner class PhotosAsyncTask : AsyncTask<Void, Void, Uri>() {
        private var failed = false

        override fun onPreExecute() {
            super.onPreExecute()
            if (getContext() != null) {
                showLoadingIndicator(true)
            }
        }

        override fun doInBackground(vararg params: Void): Uri {
            try {
                // A millisecond timestamp gives each copy its own name, so earlier copies are not
                // overwritten.
                pickedFile = File(cacheDir, "File" + System.currentTimeMillis())
                pickedFile!!.createNewFile()
                val bos = ByteArrayOutputStream()
                if (getContext() != null) {
                    // An image that cannot be decoded throws, and the catch below reports it.
                    val bitmap = bitmapFromUri(getContext(), imageUri!!)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos)
                }
                val bitmapdata = bos.toByteArray()
                //write the bytes in file
                FileOutputStream(pickedFile).use { fos ->
                    fos.write(bitmapdata)
                    fos.flush()
                }
                imageUri = Uri.fromFile(pickedFile)
                // This value and Uri.EMPTY below are not used by onPostExecute, which reads the
                // imageUri field instead.
                return imageUri!!
            } catch (e: Exception) {
                e.printStackTrace()
                failed = true
                return Uri.EMPTY
            }
        }


        override fun onPostExecute(uri: Uri) {
            super.onPostExecute(uri)
            // Skips all view work once the activity is finishing.
            if (getContext() != null && !isFinishing) {
                showLoadingIndicator(false)
                if (failed) {
                    displayMessage(string_(this@ExemptionActivity, R.string.text_error_invalid_google_pic))
                } else {
                    imagePickerHelper?.cropImage(imageUri, false)
                }
            }
        }
    }
}
