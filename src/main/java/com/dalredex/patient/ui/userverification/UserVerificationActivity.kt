/*
 * Lets the user attach an identity-proof document, either a camera photo or a local file, then
 * submit it or skip. The camera and file pickers are started through ImagePickerHelper, and their
 * results come back in onActivityResult. Local picks are first resolved to a file path by PickiT,
 * which reports to PickiTonCompleteListener; images then go through the crop screen, while PDFs go
 * straight to the preview. The picked Uri, File and isPdf are shared state: pick and crop results
 * set them, and showUploadIdProofView(true) clears them. Submit passes the file to the presenter,
 * and nextScreen picks the next activity from the "CalledFrom" extra.
 */
package com.dalredex.patient.ui.userverification

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.profile.ImagePickerHelper
import com.dalredex.patient.ui.thankyou.ThankYouActivity
import com.hbisoft.pickit.PickiT
import com.hbisoft.pickit.PickiTCallbacks
import com.jakewharton.rxbinding2.view.RxView
import com.theartofdev.edmodo.cropper.CropImage
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_user_verification.*
import timber.log.Timber
import java.io.File
import java.net.URLConnection
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class UserVerificationActivity  : BaseActivity(), UserVerificationPresenter.View, PickiTCallbacks {

    companion object {

        /**
         * calledFrom should be present: nextScreen sends "FromRecords" to HomeActivity and, for
         * any other value, dereferences the extra with !! to build the ThankYouActivity intent.
         */
        fun newIntent(context: Context, calledFrom:String): Intent {
            return Intent(context, UserVerificationActivity::class.java)
                    .putExtra("KEY_BACK_ENABLE", true)
                    .putExtra("CalledFrom", calledFrom)
        }
    }

    private var imagePickerHelper: ImagePickerHelper? = null
    @Inject lateinit var mPresenter: UserVerificationPresenter

    /**
     * Current selection's Uri: the content Uri for local picks (passed to the cropper), the camera
     * file's Uri, or the cropped output once cropping succeeds.
     */
    private var pickedIDProofImageUri: Uri? = null
    /**
     * Set from the file extension in loadUploadedIdProofContent and sent with the upload.
     */
    private var isPdf : Boolean = false
    /**
     * File sent on Submit; while null, Submit clicks do nothing.
     */
    private var pickedIDProofFile: File? = null
    /**
     * Starts true so clicks work before the first handleInternetAccess callback arrives.
     */
    private var isInternetConnected = true
    private lateinit var pickiT: PickiT

    override fun handleInternetAccess(isAvailable: Boolean) {
        isInternetConnected = isAvailable
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        mPresenter.injectView(this)
        pickiT = PickiT(this, this, this)

        initView()
        handleListener()

    }

    private fun initView() {
        imagePickerHelper = ImagePickerHelper(this)
    }

    private fun handleListener() {
        // throttleFirst keeps only the first click in each 1000 ms window, so a double tap cannot
        // start two uploads. Subscriptions join the presenter's disposables, which safeDispose
        // handles in onDestroy.
        RxView.clicks(btnSubmit).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            if (isInternetConnected){
                pickedIDProofFile?.let {
                    mPresenter.uploadIdProofDocument(it, isPdf) }
            }else{
                internetNotAvailable()
            }
        }.addTo(mPresenter.disposables)

        // Passes true so ThankYouActivity is told the step was skipped.
        RxView.clicks(btnSkipForNow).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
            if (isInternetConnected){
                nextScreen(true)
            }else{
                internetNotAvailable()
            }
        }.addTo(mPresenter.disposables)

        RxView.clicks(ivUploadIdProof).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
                onClickOfUploadIdProof()
        }.addTo(mPresenter.disposables)

        RxView.clicks(tvUploadIdProof).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
                onClickOfUploadIdProof()
        }.addTo(mPresenter.disposables)

        // Returns to the empty upload state, discarding the picked file.
        RxView.clicks(tvRemoveIdProof).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
                showUploadIdProofView(true)
        }.addTo(mPresenter.disposables)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The PickiT temporary file is deleted only when the activity really ends, not when it is
        // recreated for a configuration change.
        if (!isChangingConfigurations)
            pickiT.deleteTemporaryFile(this)
        mPresenter.safeDispose()

    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Each code re-runs the helper action that asked for the permission: 2005 picks an image,
        // 2006 picks a PDF or image, 2004 takes a photo.
        if (requestCode == 2005) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePickerHelper?.actionPickImage()
            }
        } else if (requestCode == 2006) {
            // This branch and the 2004 branch need the first two requested permissions granted.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                imagePickerHelper?.picPdfAndImage()
            }
        } else if (requestCode == 2004) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                imagePickerHelper?.actionTakeImage()
            }
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // File picked from local storage
            3 -> if (resultCode == Activity.RESULT_OK) {
                try {
                    val imageUri = data?.data
                    pickedIDProofImageUri = imageUri
                    // The resolved path is delivered later through PickiTonCompleteListener, not
                    // returned here.
                    pickiT.getPath(pickedIDProofImageUri, Build.VERSION.SDK_INT)
                } catch (e: Exception) {
                    e.printStackTrace()
                    displayMessage(string_(R.string.error_choose_local_files))
                }
            }

            // Image taken with the camera
            0 -> if (resultCode == Activity.RESULT_OK) {
                // The camera writes into the helper's mFile, so that file becomes the selection
                // before cropping.
                pickedIDProofFile = imagePickerHelper?.mFile
                val uri = Uri.fromFile(pickedIDProofFile)
                pickedIDProofImageUri = uri
                try {
                    if (uri != null) {
                        imagePickerHelper?.cropImage(uri, false)
                    } else {
                        showUploadIdProofView(false)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    // If cropping cannot start, the uncropped camera file is shown in the preview
                    // instead.
                    loadUploadedIdProofContent()
                }
            }

            // A success replaces both Uri and File with the cropped output. A cancel (neither OK
            // nor the error code) leaves the state and views untouched.
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val result = CropImage.getActivityResult(data)
                if (result != null && resultCode == RESULT_OK) {
                    pickedIDProofImageUri = result.uri
                    pickedIDProofFile = File(pickedIDProofImageUri?.path)
                    showUploadIdProofView(false)
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Timber.d("${result?.error}")
                    showUploadIdProofView(false)
                }
            }
        }
    }

    /**
     * Refreshes only the preview image. For example, scan.pdf shows the upload icon and sets isPdf
     * true, while photo.jpg is drawn by Glide with a grey border. A file that no longer exists
     * leaves the preview and isPdf unchanged.
     */
    private fun loadUploadedIdProofContent() {
        pickedIDProofFile?.let { fileSElected ->
            if (fileSElected.exists()) {
                if (fileSElected.name.endsWith(".pdf")) {
                    ivUploadedIdProof.setImageResource(R.drawable.ic_file_upload)
                    ivUploadedIdProof.background = null
                    isPdf = true
                }else {
                    Glide.with(this)
                            .load(pickedIDProofFile)
                            .apply(RequestOptions()
                                    .placeholder(R.drawable.ic_file_upload))
                            .into(ivUploadedIdProof)
                    ivUploadedIdProof.background = ContextCompat.getDrawable(this, R.drawable.bg_grey_border)
                    isPdf = false
                }
            }
        }
    }

    /**
     * The guess uses only the extension: "clip.mp4" maps to a video type, so this returns true. An
     * unknown extension gives null, so it returns false.
     */
    private fun isVideoFile(path: String): Boolean {
        val mimeType = URLConnection.guessContentTypeFromName(path)
        return mimeType != null && mimeType.startsWith("video")
    }

    override fun getContext() = this

    override fun getLayoutResId() = R.layout.activity_user_verification

    override fun internetNotAvailable() {
        displayMessage(string_(R.string.error_network))
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun displayMessage(message: String) {
        clRootView.setSnackBar(message)
    }

    override fun internalServer() {
        // Called by the presenter as a View callback when the upload fails with a server error.
        return displayMessage(string_(R.string.error_internal_server))
    }

    /**
     * Reached from Skip directly and, as a View callback, from the presenter. Both branches call
     * finish so this screen leaves the back stack.
     */
    override fun nextScreen(isSkipped: Boolean) {
        val callFrom =  intent.getStringExtra("CalledFrom")
        when(callFrom){

            "FromRecords" -> {
                startActivity(HomeActivity.newIntent(this))
                finish()
            }
            else -> {
                startActivity(ThankYouActivity.newIntent(this,callFrom!!,isSkipped).also {
                    // Only appointment flows forward the booking response this activity was
                    // started with.
                    if (callFrom == "FromAppointment")
                        it.putExtra("AppointmentBookRes", getIntent().getStringExtra("AppointmentBookRes"))
                })
                finish()
            }
        }
    }

    /**
     * true shows the empty upload state (picker icon and text, Skip) and clears the selection.
     * false shows the preview state (image, Remove, Submit) and loads the preview.
     */
    private fun showUploadIdProofView(isShow: Boolean) {
        btnSkipForNow.visibility = if (isShow) View.VISIBLE else View.GONE
        btnSubmit.visibility = if (isShow) View.GONE else View.VISIBLE

        ivUploadIdProof.visibility = if (isShow) View.VISIBLE else View.GONE
        ivUploadedIdProof.visibility = if (isShow) View.GONE else View.VISIBLE
        tvUploadIdProof.visibility = if (isShow) View.VISIBLE else View.GONE
        tvRemoveIdProof.visibility = if (isShow) View.GONE else View.VISIBLE

        if (isShow) {
            pickedIDProofImageUri = null
            pickedIDProofFile = null
            isPdf = false
        } else {
            loadUploadedIdProofContent()
        }
    }

    private fun onClickOfUploadIdProof() {
        imagePickerHelper?.selectOptionCameraOrOther()
    }

    public override fun onOptionsItemSelected(item: MenuItem?): Boolean{
        when (item?.itemId) {
            android.R.id.home -> {
                intentToHomePage()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back and the toolbar Up button both restart HomeActivity.
     */
    override fun onBackPressed() {
        intentToHomePage()
    }

    private fun intentToHomePage() {
        val intent: Intent = HomeActivity.newIntent(this)
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so Home becomes the only
        // screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK .or(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    /**
     * The extension is taken from the last dot of the absolute path. For example, "/x/id.pdf"
     * gives ".pdf" and goes straight to the preview. "app.apk" is rejected. A path with no dot
     * gives "" and is cropped like any image. A null path or a video file shows the same error
     * message.
     */
    override fun PickiTonCompleteListener(path: String?, wasDriveFile: Boolean, wasUnknownProvider: Boolean, wasSuccessful: Boolean, reason: String?) {
        path?.let {
            if (!isVideoFile(it)){
                pickedIDProofFile = File(it)
                val stringLength: Int = pickedIDProofFile!!.absolutePath.lastIndexOf(".")
                val fileType = if (stringLength >= 0) pickedIDProofFile!!.absolutePath.substring(stringLength) else ""
                if (fileType == ".pdf") {
                    showUploadIdProofView(false)
                }else if (fileType == ".apk") {
                    displayMessage(string_(R.string.error_choose_local_files))
                }else {
                    // Cropping uses the original content Uri, not the resolved path. The crop
                    // result later overwrites pickedIDProofFile.
                    imagePickerHelper?.cropImage(pickedIDProofImageUri, false)
                }
            }else{
                displayMessage(string_(R.string.error_choose_local_files))
            }
        }  ?: displayMessage(string_(R.string.error_choose_local_files))
    }

    /**
     * Only the completion callback is acted on; start, progress and Uri-returned events are
     * ignored.
     */
    override fun PickiTonStartListener() {}
    override fun PickiTonProgressUpdate(progress: Int) {}
    override fun PickiTonUriReturned() {}
}
