/*
 * Lets the user pick an identity document type, get an image or PDF of it from the camera or
 * storage, and pass it on to a review screen. Each type option stores its label in idProofType and
 * then opens the picker helper. onActivityResult sends camera captures and stored images through
 * cropping, and sends PDFs straight on. Crop results and fallbacks all end in
 * addFileIntoIdProofList, which starts ReviewIdentityActivity and closes this screen. The
 * launching intent must carry the "CalledFrom" extra, which newIntent always puts.
 */
package com.dalredex.patient.ui.verifyidentity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.getPath
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.ui.appointment.mysessions.MySessionsActivity
import com.dalredex.patient.ui.auth.signup.PhotoIdProofAdapter
import com.dalredex.patient.ui.auth.signup.model.IdProofFileModel
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.photoid.PhotoIdPresenter
import com.dalredex.patient.ui.profile.ImagePickerHelper
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.net.URLConnection
import java.util.Locale

import javax.inject.Inject

import timber.log.Timber

class VerifiyIdentityActivity : BaseActivity() {

    /**
     * Filled from the "CalledFrom" extra with a non-null assertion, so launching without that
     * extra throws in onCreate; the value "FromAppointment" changes what the home button does.
     */
    private lateinit var calledFrom: String
    private var pickedIDProofImageUri: Uri? = null
    private var pickedIDProofFile: File? = null
    private var mIdProofAdapter: PhotoIdProofAdapter? = null
    /**
     * Kept current by handleInternetAccess; no other method here reads it.
     */
    private var isInternetConnected: Boolean = true
    private var idProofDataList = ArrayList<IdProofFileModel>()
    private var verificationStatus: String? = null
    private var isGetIdProofApiCalled = false
    private var deletePhotoDialog: AlertDialog? = null
    /**
     * Empty until the user taps a document option, and sent to the review screen with the picked
     * file, so the tap must happen before the picker opens.
     */
    private var idProofType = ""
    private var isCalledFromEditProfile = false
    /**
     * Read from the IS_FROM_EDIT_PROFILE extra (false when absent) and forwarded unchanged to the
     * review screen.
     */
    var calledFromEdit = false
    @Inject
    lateinit var mPresenter: PhotoIdPresenter
    private var imagePickerHelper: ImagePickerHelper? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_verify_identity
    }

    /**
     * The offline view is shown while offline and hidden again on reconnect.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
        showInternetView(show = !isInternetConnected)

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so it is in place before any view is
        // inflated; -1 means no theme was stored, and the manifest theme stays.
        val sharedPreferences = getSharedPreferences("themePreferenceFile", Context.MODE_PRIVATE)
        val themeResId = sharedPreferences.getInt("themeResId", -1)
        if (themeResId != -1) {
            setTheme(themeResId)
        }
        super.onCreate(savedInstanceState)
        gone(findViewById<TextView>(R.id.tvTitle))
        calledFrom = intent.getStringExtra("CalledFrom")!!
        calledFromEdit = intent.getBooleanExtra(IS_FROM_EDIT_PROFILE, false)
        if (calledFrom == "FromAppointment") {

        }
        statusBarColor(this, Color.WHITE)
        imagePickerHelper = ImagePickerHelper(this)
        handleClickEvent()

    }


    /**
     * Shows exactly one of the two containers: show=true hides the content and shows the offline
     * view, and false does the reverse.
     */
    private fun showInternetView(show: Boolean) {
        findViewById<ConstraintLayout>(R.id.clPhotoIdContentBg).visibility = if (show) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.llInternetView).visibility = if (show) View.VISIBLE else View.GONE
    }


    private fun handleClickEvent() {


        // Both options share one flow and differ only in the label stored in idProofType.
        findViewById<TextView>(R.id.tvValidPassport).setOnClickListener {
            idProofType = resources.getString(R.string.text_valid_passport)
            addDocument()
        }

        findViewById<TextView>(R.id.tvUKDrivingLicense).setOnClickListener {
            idProofType = resources.getString(R.string.text_uk_driving_licence)
            addDocument()
        }


    }



    private fun addDocument() {
        imagePickerHelper?.selectOptionCameraOrOther()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each request code is handled in its own branch, and all three can lead to
        // addFileIntoIdProofList.
        when (requestCode) {
            // Camera capture
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A camera capture is read from the helper's own mFile, not from the result
                    // intent's data.
                    pickedIDProofFile = imagePickerHelper?.mFile
                    pickedIDProofImageUri = Uri.fromFile(pickedIDProofFile)
                    try {
                        if (pickedIDProofImageUri != null) {
                            imagePickerHelper?.cropImage(pickedIDProofImageUri!!, false, true)
                        } else {
                            if (pickedIDProofImageUri != null) {
                                addFileIntoIdProofList(pickedIDProofImageUri!!)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        if (pickedIDProofImageUri != null) {
                            addFileIntoIdProofList(pickedIDProofImageUri!!)
                        }
                    }
                }
            }
            // Image or PDF picked from storage
            3 -> {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        pickedIDProofImageUri = data?.data
                        // A content URI is turned into a filesystem path; when no path can be
                        // resolved, the pick is dropped without any message.
                        val path = getPath(this, pickedIDProofImageUri!!)

                        if (path != null) {

                            if (!isVideoFile(path)) {
                                pickedIDProofFile = File(path)
                                val fileNameString = pickedIDProofFile!!.absolutePath
                                // Taking the extension from the last dot means a path with no dot
                                // gives -1, and substring(-1) throws. The catch below reports
                                // that to the user.
                                val startIndex = fileNameString.lastIndexOf(".")
                                // For example, "/sdcard/id.PNG" gives ".PNG", which is lowercased
                                // to ".png" and sent to cropping. A ".gif" or ".docx" matches no
                                // branch, so nothing happens.
                                val fileType =
                                    fileNameString.substring(startIndex, fileNameString.length)
                                // The match ignores case, so ".JPG" or ".PDF" match too.
                                // Images go through cropping first, while
                                // PDFs go straight to review.
                                when (fileType.toLowerCase(Locale.ROOT)) {
                                    ".jpeg", ".jpg", ".png" -> {

                                        imagePickerHelper?.cropImage(
                                            pickedIDProofImageUri!!,
                                            false,
                                            true
                                        )

                                    }

                                    ".pdf" -> {

                                        addFileIntoIdProofList(pickedIDProofImageUri!!)
                                    }


                                }
                            }
                        }


                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Toast.makeText(this, R.string.error_choose_local_files, Toast.LENGTH_SHORT).show()
                }
            }
            // A successful crop replaces the picked URI with the cropped one. On a crop error, the
            // URI picked earlier is sent on uncropped. Any other result code, such as a cancel,
            // does nothing.
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {

                val result = CropImage.getActivityResult(data)
                if (result != null && resultCode == Activity.RESULT_OK) {
                    pickedIDProofImageUri = result.uri
                    pickedIDProofFile = File(pickedIDProofImageUri?.path)
                    addFileIntoIdProofList(pickedIDProofImageUri!!)
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Timber.d(result?.error.toString())
                    if (pickedIDProofImageUri != null) {
                        addFileIntoIdProofList(pickedIDProofImageUri!!)
                    }
                }
            }
        }
    }


    /**
     * Goes only by the name's extension: "clip.mp4" guesses "video/mp4" and returns true, while an
     * unknown extension guesses null and returns false.
     */
    private fun isVideoFile(path: String): Boolean {
        val mimeType: String? = URLConnection.guessContentTypeFromName(path)
        return mimeType != null && mimeType.startsWith("video")
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            // Screens opened from the appointment flow go back to the sessions list; all other
            // callers just close this screen.
            if (calledFrom == "FromAppointment") {
                intentToSession()
            } else {
                finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun intentToSession() {

        val intent = MySessionsActivity.newIntent(this)
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so the sessions screen
        // becomes the only one and back leaves the app rather than returning here.
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()


    }


    /**
     * Every accepted file ends here, whether a cropped image, an uncropped fallback or a PDF,
     * together with the stored idProofType and calledFromEdit.
     */
    private fun addFileIntoIdProofList(pickedIDProofImageUri: Uri) {
        startActivityForResult(
            ReviewIdentityActivity.newIntent(this,calledFromEdit, idProofType, pickedIDProofImageUri),
            2005
        )
        // Closing right after the launch takes this screen off the back stack, so going back from
        // the review screen does not return here.
        finish()
    }


    companion object {
        const val IS_FROM_EDIT_PROFILE = "IsFromEditProfile"
        /**
         * Always sets KEY_BACK_ENABLE to true. calledFrom has no default and must be given, since
         * onCreate asserts it is present.
         */
        fun newIntent(context: Context, isCalledFromEditProfile: Boolean = false, calledFrom: String): Intent {
            return Intent(context, VerifiyIdentityActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", true)
                .putExtra("CalledFrom",calledFrom)
                .putExtra(IS_FROM_EDIT_PROFILE, isCalledFromEditProfile)
        }
    }
}
