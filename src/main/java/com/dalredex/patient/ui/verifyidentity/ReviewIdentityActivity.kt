/*
 * Shows an identity document passed in by URI, lets the user replace it through the camera or
 * gallery, and uploads it through PhotoIdPresenter. initView reads the URI and the identity type
 * from the intent and previews the image. A new pick returns through onActivityResult, goes
 * through cropping for images, and ends in addFileIntoIdProofList, which previews and uploads the
 * file. pickedIDProofFile and pickedIDProofImageUri hold the file waiting to be sent and are
 * cleared once an upload starts. The presenter reports back through the View callbacks;
 * successfullyUploaded swaps the picker layout for the success panel.
 */
package com.dalredex.patient.ui.verifyidentity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getPath
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.shareddata.model.VerifiedUser
import com.dalredex.patient.ui.appointment.mysessions.MySessionsActivity
import com.dalredex.patient.ui.auth.signup.PhotoIdProofAdapter
import com.dalredex.patient.ui.auth.signup.model.IdProofFileModel
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.photoid.PhotoIdActivity
import com.dalredex.patient.ui.photoid.PhotoIdPresenter
import com.dalredex.patient.ui.profile.ImagePickerHelper
import com.dalredex.patient.ui.profile.model.DocumentResponse
import com.jakewharton.rxbinding2.view.RxView
import com.theartofdev.edmodo.cropper.CropImage
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_review_identity.*
import java.io.File
import java.net.URLConnection
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

class ReviewIdentityActivity : BaseActivity(),PhotoIdPresenter.View  {

    /**
     * Injected in onCreate before injectView, so it must not be used before that point.
     */
    @Inject
    lateinit var mPresenter: PhotoIdPresenter
    private var mIdProofAdapter: PhotoIdProofAdapter? = null
    private var deletePhotoDialog: AlertDialog? = null
    private var imagePickerHelper: ImagePickerHelper? = null
    private var verificationStatus: String? = null
    private var pickedIDProofUri: Uri? = null
    /**
     * Set by initView, by a camera or gallery pick, and by a crop result. It is null again after
     * each upload call, so the submit button sends a file only once.
     */
    private var pickedIDProofFile: File? = null
    var pickedIDProofImageUri: Uri? = null
    private var isGetIdProofApiCalled = false
    private var calledFromEdit = false

    /**
     * Each uploaded file is appended here, and its index is passed to the presenter as the upload
     * position.
     */
    private var idProofDataList = ArrayList<IdProofFileModel>()

    private var isInternetConnected = true
    private var isCalledFromEditProfile: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate so the saved theme is in place when the layout is
        // inflated; -1 means no theme was stored.
        getSharedPreferences("themePreferenceFile", Context.MODE_PRIVATE).getInt("themeResId", -1)
            .takeIf { it != -1 }?.let(::setTheme)
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        mPresenter.injectView(this)
        initView()

        // calledFromEdit and isCalledFromEditProfile read the same extra key; only calledFromEdit
        // changes behaviour here.
        calledFromEdit = intent.getBooleanExtra("IsFromEditProfile", false)

        imagePickerHelper = ImagePickerHelper(this as AppCompatActivity)
        isCalledFromEditProfile = intent.getBooleanExtra(IS_FROM_EDIT_PROFILE, false)

        handleClickEvent()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also disposes the throttled submit-click subscription, which is added to the presenter's
        // disposables.
        mPresenter.safeDispose()
    }

    private fun handleClickEvent() {

        ivAddPhotoId.setOnClickListener { addDocument() }
        // Both branches start the next screen and then finish this one, so the user cannot come
        // back to it.
        btnContinue.setOnClickListener {
            if (calledFromEdit) {
                startActivityForResult(PhotoIdActivity.newIntent(this, false), 2005)
                finish()
            } else {
                startActivity(
                    MySessionsActivity.newIntent(this).putExtra("isAppointmentOnBack", true)
                )
                finish()
            }
        }
        // throttleFirst drops any further taps for 1000 ms after an accepted one. This path always
        // sends position 1, whatever idProofDataList holds.
        RxView.clicks(btnSubmitID).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
                    if (pickedIDProofFile != null) {
                        if (pickedIDProofFile!!.exists()) {
                            // The check is on the name, not the MIME type, so "scan.pdf.jpg" also
                            // counts as a PDF.
                            val isPDF = pickedIDProofFile!!.name.contains(".pdf", ignoreCase = true)
                            val fileModel = IdProofFileModel(
                                pickedIDProofFile,
                                isPDF,
                                "unverified"
                            )
                            // Cleared before the upload call, so a later tap finds null and does
                            // nothing until a new file is picked.
                            pickedIDProofFile = null
                            pickedIDProofImageUri = null
                            val file: File? = fileModel.file
                            if (file != null) {
                                mPresenter.uploadIdProofDocument(
                                    file,
                                    isPDF,
                                    1
                                )
                            }

                        }
                    }
                }.addTo(
                    mPresenter.disposables
                )
    }

    private fun initView() {
        tvTitle.gone()
        statusBarColor(this, Color.WHITE)
        pickedIDProofUri = intent.extras?.get(SELECTEDFILE) as Uri?
        pickedIDProofFile = File(pickedIDProofUri?.path)

        tvIdentityName.text = intent.getStringExtra(IDENTITYTYPE)

        // The title is compared with string resources, so an identity type matching neither one
        // keeps the layout's default description.
        if (tvIdentityName.text == resources.getString(R.string.text_valid_passport)) {
            tvDocumentDescription.text =
                resources.getString(R.string.text_valid_passport_desc)
        } else if (tvIdentityName.text == resources.getString(R.string.text_uk_driving_licence)) {
            tvDocumentDescription.text =
                resources.getString(R.string.text_uk_license_desc)
        }


        // The placeholder shows while the URI loads. Both option sets round the corners by 8
        // pixels.
        Glide.with(this)
            .load(pickedIDProofUri)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.ic_empty_photo_id)
                    .transform(RoundedCorners(8))
            )
            .apply(bitmapTransform(RoundedCorners(8)))
            .into(ivPhotoId)
    }

    private fun addDocument() {
        imagePickerHelper?.selectOptionCameraOrOther()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 0: photo taken with the camera
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // mFile is the file the helper gave the camera to write into.
            pickedIDProofFile = imagePickerHelper?.mFile
            pickedIDProofImageUri = Uri.fromFile(pickedIDProofFile)
            try {
                if (pickedIDProofImageUri != null) {
                    // A successful crop returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE. If
                    // starting the crop throws, the uncropped camera file is uploaded instead.
                    imagePickerHelper?.cropImage(pickedIDProofImageUri, isForCircleShape = false, isForPhotoId = true)
                } else {
                    addFileIntoIdProofList()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                addFileIntoIdProofList()
            }


        // 3: file picked from the gallery or file chooser
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            try {
                pickedIDProofImageUri = data?.data
                // getPath turns the returned URI into a file path. A null path or a video file
                // ends in the error message.
                val picturePath = getPath(this, pickedIDProofImageUri!!)
                if (picturePath != null && !isVideoFile(picturePath)) {
                    pickedIDProofFile = File(picturePath)
                    // The extension is taken from the last dot and matched in lower case:
                    // "/sdcard/id.JPG" gives ".jpg" and is cropped, and other extensions fall to
                    // the error message. A path with no dot makes substring(-1) throw, which the catch
                    // below reports with the same message.
                    when (pickedIDProofFile!!.absolutePath.substring(pickedIDProofFile!!.absolutePath.lastIndexOf(".")).toLowerCase(Locale.ROOT)) {
                        ".jpeg", ".jpg", ".png" -> {
                            imagePickerHelper?.cropImage(pickedIDProofImageUri, isForCircleShape = false, isForPhotoId = true)
                        }
                        ".pdf" -> addFileIntoIdProofList()
                        else -> displayMessage(string_(R.string.error_choose_local_files))
                    }
                } else {
                    displayMessage(string_(R.string.error_choose_local_files))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                displayMessage(string_(R.string.error_choose_local_files))
            }

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // On a crop error, pickedIDProofFile still holds the uncropped camera or gallery file,
            // and that file is uploaded. On any other result code nothing happens, and the file
            // stays pending for btnSubmitID.
            val result = CropImage.getActivityResult(data)
            if (result != null && resultCode == RESULT_OK) {
                pickedIDProofImageUri = result.uri
                pickedIDProofFile = File(pickedIDProofImageUri?.path)
                addFileIntoIdProofList()
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Timber.d((result?.error ?: null).toString())
                addFileIntoIdProofList()
            }
        }
    }


    /**
     * The type is guessed from the extension only: "clip.mp4" gives "video/mp4" and returns true.
     * An unknown extension gives null and returns false.
     */
    private fun isVideoFile(path: String): Boolean {
        val mimeType: String? = URLConnection.guessContentTypeFromName(path)
        return mimeType != null && mimeType.startsWith("video")
    }

    /**
     * Common end point for every pick. It does nothing if no file is pending or the file no longer
     * exists on disk.
     */
    private fun addFileIntoIdProofList() {
        if (pickedIDProofFile != null) {
            if (pickedIDProofFile!!.exists()) {
                val isPDF = pickedIDProofFile!!.name.contains(".pdf", ignoreCase = true)
                val fileModel = IdProofFileModel(
                    pickedIDProofFile,
                    isPDF,
                    "unverified"
                )
                // Inserting at size appends, so the first file goes to index 0 and is uploaded
                // with position 0.
                idProofDataList.add(idProofDataList.size, fileModel)
                pickedIDProofFile = null
                pickedIDProofImageUri = null
                val file: File? = fileModel.file
                if (file != null) {
                    // The preview switches to the new file before the upload starts, whatever the
                    // upload's outcome.
                    Glide.with(this)
                        .load(file)
                        .apply(
                            RequestOptions()
                                .placeholder(R.drawable.ic_empty_photo_id)
                                .transform(RoundedCorners(8))
                        )
                        .apply(bitmapTransform(RoundedCorners(8)))
                        .into(ivPhotoId)
                    mPresenter.uploadIdProofDocument(
                        file,
                        isPDF,
                        idProofDataList.size - 1
                    )
                }

            }
        }
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        // The view is nullable through the synthetic binding, so the call is skipped when it is
        // missing.
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {
    }

    override fun populateIdProof(idProofDocList: ArrayList<DocumentResponse>, status: String?) {
    }


    override fun updateUploadedDocumentList(
        documentList: ArrayList<DocumentResponse>,
        verifiedUser: VerifiedUser
    ) {
    }


    /**
     * true hides the app bar and the picker and shows the success panel; false restores the picker
     * layout.
     */
    override fun successfullyUploaded(isShow: Boolean) {
        appbar?.visibility = if (isShow) View.GONE else View.VISIBLE
        clSuccess?.visibility = if (isShow) View.VISIBLE else View.GONE
        svSelectImage?.visibility = if (isShow) View.GONE else View.VISIBLE
    }


    override fun removeIdProofDocument(position: Int) {
    }

    override fun successDeleteDocument(position: Int) {
    }

    override fun internetNotAvailable() {
        displayMessage(string_(R.string.error_network))
    }

    override fun internalServer() {
        displayMessage(string_(R.string.error_internal_server))
    }

    override fun displayMessage(message: String) {
        // Every presenter error and local pick error appears as a snackbar on the root layout.
        rlReviewIdentity.setSnackBar(message)
    }

    override fun getContext(): Context {
        return this
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_review_identity
    }

    companion object {
        private const val IS_FROM_EDIT_PROFILE = "IsFromEditProfile"
        private const val IDENTITYTYPE = "IdentityType"
        private const val SELECTEDFILE = "selectedFile"

        /**
         * identityType should equal one of the passport or driving licence strings to get a
         * matching description. The URI travels as a Parcelable extra and is read back with a cast
         * in initView.
         */
        fun newIntent(context: Context, isCalledFromEditProfile: Boolean = false, identityType: String, pickedIDProofImageUri: Uri): Intent {
            return Intent(context, ReviewIdentityActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", true)
                .putExtra(IDENTITYTYPE, identityType)
                .putExtra(SELECTEDFILE, pickedIDProofImageUri)
                .putExtra(
                    IS_FROM_EDIT_PROFILE,
                    isCalledFromEditProfile
                )
        }
    }
}
