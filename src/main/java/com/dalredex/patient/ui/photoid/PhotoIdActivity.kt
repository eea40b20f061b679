/*
 * Shows the user's photo ID documents in a list and lets them add, upload and delete them.
 * onCreate injects the presenter, builds the adapter over idProofDataList and asks the presenter
 * for the stored documents, which arrive through populateIdProof. A picked file passes from the
 * camera or picker results, through the optional crop result, into addFileIntoIdProofList, which
 * appends it locally and then asks the presenter to upload it by list index. Deletions go through
 * a confirmation dialog to the presenter and come back through successDeleteDocument or
 * removeIdProofDocument. isInternetConnected, set by handleInternetAccess, decides whether the
 * upload button and Retry act or show the offline view.
 */
package com.dalredex.patient.ui.photoid

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.getPath
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.setSnackBarSucess
import com.dalredex.patient.commons.extensions.setVertical
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.auth.signup.PhotoIdProofAdapter
import com.dalredex.patient.ui.auth.signup.model.IdProofFileModel
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.base.VerifiedUser
import com.dalredex.patient.ui.profile.ImagePickerHelper
import com.dalredex.patient.ui.profile.model.DocumentResponse
import com.dalredex.patient.ui.records.EditProfileActivity
import com.dalredex.patient.ui.verifyidentity.VerifiyIdentityActivity
import com.jakewharton.rxbinding2.view.RxView
import com.theartofdev.edmodo.cropper.CropImage
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_photo_id.*
import kotlinx.android.synthetic.main.dialog_cancel_appointment.view.*
import java.io.File
import java.net.URLConnection
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

class PhotoIdActivity : BaseActivity(), PhotoIdPresenter.View {

    @Inject
    lateinit var mPresenter: PhotoIdPresenter
    /**
     * Holds the current pick between the pick result (request 0 or 3) and the crop result (203);
     * addFileIntoIdProofList clears it once the file is queued.
     */
    private var pickedIDProofImageUri: Uri? = null
    private var pickedIDProofFile: File? = null
    private lateinit var mIdProofAdapter: PhotoIdProofAdapter
    /**
     * Shared with mIdProofAdapter; positions in this list are the indices handed to the presenter
     * for upload and delete, so they must stay in step with the adapter.
     */
    private var idProofDataList = ArrayList<IdProofFileModel>()
    private var imagePickerHelper: ImagePickerHelper? = null
    private var isCalledFromEditProfile: Boolean = false
    private var verificationStatus: String? = null
    /**
     * Starts as true until handleInternetAccess reports otherwise.
     */
    private var isInternetConnected: Boolean = true
    private var deletePhotoDialog: AlertDialog? = null
    /**
     * Set only by populateIdProof; while false, Retry fetches the document list again.
     */
    private var isGetIdProofApiCalled = false


    companion object {
        private const val IS_FROM_EDIT_PROFILE = "IsFromEditProfile"
        /**
         * Always enables the back button; the flag only changes what onBackPress does.
         */
        fun newIntent(context: Context, isCalledFromEditProfile: Boolean = false): Intent {
            val intent = Intent(context, PhotoIdActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", true)
                .putExtra(IS_FROM_EDIT_PROFILE, isCalledFromEditProfile)

            return intent
        }
    }

    /**
     * Only losing the connection changes the screen; regaining it leaves the offline view shown
     * until the user taps Retry.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternetConnected $isInternetConnected")
        this.isInternetConnected = isInternetConnected
        if (!isInternetConnected)
            showInternetView(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        mPresenter.injectView(this)

        initData()
        window.statusBarColor = Color.WHITE
        imagePickerHelper = ImagePickerHelper(this)
        initIdProofView()
        // The fetch starts before the listeners are attached; its result is applied in
        // populateIdProof.
        mPresenter.getIdProofDocument()
        handleListener()

        tvTitle.gone()
    }

    private fun initData() {
        isCalledFromEditProfile = intent.getBooleanExtra(IS_FROM_EDIT_PROFILE, false)
    }

    override fun getLayoutResId() = R.layout.activity_photo_id

    override fun onBackPressed() {
        onBackPress()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPress()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * From edit profile this activity simply finishes; otherwise EditProfileActivity is started
     * with CLEAR_TASK and NEW_TASK, so the current task, this screen included, is replaced.
     */
    private fun onBackPress() {
        if (isCalledFromEditProfile) {
            finish()
        } else {
            val mainIntent = EditProfileActivity.newIntent(this)
            mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(mainIntent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing also ends the throttled upload-button subscription added to the same
        // disposables; the dialog is dismissed so its window is not left attached to a destroyed
        // activity.
        mPresenter.safeDispose()
        deletePhotoDialog?.dismiss()
    }

    /**
     * Click listener
     */
    private fun handleListener() {
        // Starts the same verify-identity screen with request 2005, but without the connectivity
        // check that the upload button applies.
        tvAddPhotoId.setOnClickListener {
            startActivityForResult(
                VerifiyIdentityActivity.newIntent(
                    this@PhotoIdActivity,
                    true,
                    IS_FROM_EDIT_PROFILE
                ), 2005
            )
        }

        // throttleFirst lets through only the first click in each 1000 ms window, e.g. taps at 0,
        // 400 and 1200 ms open the screen at 0 and 1200 only.
        RxView.clicks(btnUploadIdProof).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe {
            if (isInternetConnected) {
                startActivityForResult(
                    VerifiyIdentityActivity.newIntent(
                        this@PhotoIdActivity,
                        true,
                        IS_FROM_EDIT_PROFILE
                    ), 2005
                )
            } else {
                internetNotAvailable()
            }
        }.addTo(mPresenter.disposables)

        // Online, Retry hides the offline view and shows the empty placeholder if nothing is
        // listed; offline, it repeats the offline message only after the first fetch has finished.
        // In both cases the list is fetched again while no fetch has completed.
        btnRetry.setOnClickListener {
            if (isInternetConnected) {
                showInternetView(false)
                if (mIdProofAdapter.mList.size == 0) {
                    setIdProofContentVisibility(false)
                }
            } else {
                if(isGetIdProofApiCalled)
                    internetNotAvailable()
            }
            if(!isGetIdProofApiCalled)
                mPresenter.getIdProofDocument()
        }
    }

    /**
     * Reuses the cancel-appointment dialog layout with document texts; Yes passes the server file
     * id and the list position to the presenter, and the row is removed later by its callback, not
     * here.
     */
    private fun deletePhotoIdDialog(existFileId: Int, adapterPosition: Int) {
        val view = View.inflate(this, R.layout.dialog_cancel_appointment, null)
        deletePhotoDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        deletePhotoDialog?.setView(view)
        view.cancelAppointHeader.text = string_(this, R.string.text_dialog_title_document)
        view.cancelAppointInfo.text = string_(this, R.string.text_dialog_desc_document)
        view.cancelAppointNo.setOnClickListener {
            deletePhotoDialog?.dismiss()
        }
        view.cancelAppointYes.setOnClickListener {
            mPresenter.deleteIdProofDocument(existFileId, adapterPosition)
            deletePhotoDialog?.dismiss()
        }
        deletePhotoDialog?.show()
    }

    private fun addDocument() {
        imagePickerHelper?.selectOptionCameraOrOther()
    }

    /**
     * Request 0 is a camera capture written to imagePickerHelper.mFile, 3 a file picked from
     * another source and 203 the cropper's result.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    pickedIDProofFile = imagePickerHelper?.mFile
                    // Camera images are sent to the cropper; if starting the crop throws, the
                    // uncropped capture is added as it is.
                    pickedIDProofImageUri = Uri.fromFile(pickedIDProofFile!!)
                    try {
                        if (pickedIDProofImageUri != null)
                            imagePickerHelper?.cropImage(pickedIDProofImageUri!!, false, true)
                        else
                            addFileIntoIdProofList()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        addFileIntoIdProofList()
                    }
                }
            }
            3 -> {
                if (resultCode == RESULT_OK) {
                    try {
                        pickedIDProofImageUri = data?.data

                        // The content Uri is turned into a file path; a null path or a path that
                        // looks like a video is rejected with the local-files error.
                        val path: String? = getPath(this, pickedIDProofImageUri!!)
                        if (path != null && !isVideoFile(path)) {
                            pickedIDProofFile = File(path!!)
                            val filePath = pickedIDProofFile?.absolutePath!!.toString()
                            // The extension runs from the last dot, e.g. "/sdcard/id.jpg" gives
                            // ".jpg" and goes to the cropper, while "/sdcard/id.pdf" is added
                            // directly; the comparison is case-sensitive, so ".PDF" shows the
                            // error, and a path with no dot throws and lands in the catch.
                            val dot = filePath.lastIndexOf(".")
                            val extension = filePath.substring(dot)
                            if (extension == ".jpeg" || extension == ".jpg" || extension == ".png")
                                imagePickerHelper?.cropImage(pickedIDProofImageUri!!, false, true)
                            else if (extension == ".pdf")
                                addFileIntoIdProofList()
                            else
                                displayMessage(string_(this, R.string.error_choose_local_files))
                        } else {
                            displayMessage(string_(this, R.string.error_choose_local_files))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        displayMessage(string_(this, R.string.error_choose_local_files))
                    }
                }
            }
            203 -> {
                val result = CropImage.getActivityResult(data)
                if (result != null && resultCode == Activity.RESULT_OK) {
                    pickedIDProofImageUri = result.uri
                    // The cropped image replaces the earlier pick before it is added.
                    pickedIDProofFile = File(pickedIDProofImageUri?.path)
                    addFileIntoIdProofList()
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Timber.d(result?.error.toString())
                    // On a crop error, pickedIDProofFile still holds the uncropped pick, which is
                    // added instead.
                    addFileIntoIdProofList()
                }
            }
        }
    }

    /**
     * Judges by file name only; a name with no known type counts as not a video.
     */
    private fun isVideoFile(path: String): Boolean {
        val mimeType = URLConnection.guessContentTypeFromName(path)
        return mimeType != null && mimeType.startsWith("video")
    }

    private fun addFileIntoIdProofList() {
        // Does nothing unless a pick is held and the file exists on disk.
        if (pickedIDProofFile != null && pickedIDProofFile!!.exists()) {
            val mimeType = pickedIDProofFile?.name
            // PDF detection is by the name containing ".pdf", not by a real MIME type.
            val isPdf: Boolean = mimeType!!.contains(".pdf")
            // New entries start with the status "unverified" until the server list replaces them.
            val documentFile = IdProofFileModel(pickedIDProofFile, isPdf, "unverified")
            idProofDataList.add(documentFile)
            mIdProofAdapter.updateList(idProofDataList)
            rvPhotoId.scrollToPosition(idProofDataList.size)
            // The pick is cleared before the upload starts, so a later result cannot re-add the
            // same file.
            pickedIDProofFile = null
            pickedIDProofImageUri = null
            if (documentFile.file != null)
                // The new item's index is size - 1, e.g. with two documents listed the new one is
                // uploaded as position 2.
                mPresenter.uploadIdProofDocument(documentFile.file!!, isPdf, idProofDataList.size - 1)
        }
    }

    private fun initIdProofView() {
        mIdProofAdapter = PhotoIdProofAdapter(idProofDataList, object : PhotoIdProofAdapter.IdProofItemListener {
            override fun onDeleteOfFile(adapterPosition: Int, existFileId: Int) {
                // An id of -1 marks an entry not yet on the server, so it is removed locally with
                // no dialog or network call.
                if (existFileId == -1)
                    successDeleteDocument(adapterPosition)
                else
                    deletePhotoIdDialog(existFileId, adapterPosition)
            }

            override fun onClickOfChooseFile() {
                imagePickerHelper?.selectOptionCameraOrOther()
            }

        }, true)
        rvPhotoId.setVertical()
        rvPhotoId.adapter = mIdProofAdapter
    }

    /**
     * This method is used to maintain view
     * @param isShow
     */
    private fun setIdProofContentVisibility(isShow: Boolean) {
        // The three info texts are shown and the offline view hidden in both states.
        tvSafetyDesc.visible()
        tvValidPassport.visible()
        tvDrivingLicence.visible()

        llInternetView.gone()

        if (isShow) {
            //setting the visibility of list view
            llEmptyView.gone()
            rvPhotoId.visible()
            // The upload button and the add link are shown only while VerifiedUser reports the
            // user as not verified, in the list and the empty state alike.
            btnUploadIdProof?.visibility =
                if (VerifiedUser.doesUserVerified(this)) View.GONE else View.VISIBLE
            tvAddPhotoId?.visibility = if (!VerifiedUser.doesUserVerified(this)) View.VISIBLE else View.GONE

        } else {
            //setting the visibility of empty list placeholder view
            llEmptyView.visible()
            rvPhotoId.gone()
            ivEmptyErrorIcon.visible()
            tvEmptyErrorTitle.visible()
            tvEmptyErrorDesc.visible()
            btnUploadIdProof?.visibility =
                if (VerifiedUser.doesUserVerified(this)) View.GONE else View.VISIBLE
            tvAddPhotoId?.visibility = if (!VerifiedUser.doesUserVerified(this)) View.VISIBLE else View.GONE
            ivEmptyErrorIcon.setImageResource(R.drawable.ic_empty_photo_id)
            tvEmptyErrorTitle.text = string_(this, R.string.text_title_photo_id)
            tvEmptyErrorDesc.text = string_(this, R.string.text_desc_photo_id)
        }
    }

    /**
     * This method is used to maintain internet diagram visibility
     * @param isShow
     */
    private fun showInternetView(isShow: Boolean) {
        // Content and offline view are always toggled as opposites.
        clPhotoIdContentBg.visibility = if (isShow) View.GONE else View.VISIBLE
        llInternetView.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /*
      * Definitions for PhotoIdPresenter.view
      * */
    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun displayMessage(message: String) {
        setSnackBar(clRootView, message)
    }

    override fun getContext() = this

    override fun internalServer() {
        displayMessage(string_(this, R.string.error_internal_server))
    }


    override fun internetNotAvailable() {
        showInternetView(true)
        displayMessage(string_(this, R.string.error_network))
    }

    override fun successfullyUploaded(isShow: Boolean) {

    }

    /**
     * Also used for local-only deletions. When the list becomes empty, the user holder is marked
     * as having no document and the empty placeholder is shown.
     */
    override fun successDeleteDocument(position: Int) {
        idProofDataList.removeAt(position)
        mIdProofAdapter.updateList(idProofDataList)
        if (idProofDataList.size == 0) {
            mPresenter.userHolder.setDocExist(false)
            setIdProofContentVisibility(false)
        }
    }

    /**
     * The upload response carries the whole server list, which replaces the local entries through
     * populateIdProof.
     */
    override fun updateUploadedDocumentList(
        documentList: ArrayList<DocumentResponse>,
        verifiedUser: com.dalredex.patient.shareddata.model.VerifiedUser
    ) {
        setSnackBarSucess(clRootView, string_(this, R.string.text_document_uploaded))
        populateIdProof(documentList, verifiedUser.status)
    }

    /**
     * Unlike successDeleteDocument, this removal does not switch to the empty placeholder when the
     * list empties.
     */
    override fun removeIdProofDocument(position: Int) {
        idProofDataList.removeAt(position)
        mIdProofAdapter.updateList(idProofDataList)
    }

    override fun populateIdProof(idProofDocList: ArrayList<DocumentResponse>, status: String?) {
        // Marks the first fetch as done, which stops Retry from fetching again.
        isGetIdProofApiCalled = true
        showInternetView(false)
        verificationStatus = status
        // Only the status "active" hides the add link and makes rows unclickable; any other
        // status, null included, keeps both enabled.
        if (verificationStatus == "active") {
            tvAddPhotoId.gone()
            mIdProofAdapter.isItemClickable = false
        } else {
            tvAddPhotoId.visible()
            mIdProofAdapter.isItemClickable = true
        }

        if (idProofDocList.size > 0) {
            setIdProofContentVisibility(true)
            // idProofDataList is replaced by a new list from the presenter, and updateList hands
            // that new list to the adapter.
            idProofDataList = mPresenter.convertIntoIdProofModel(idProofDocList, status)
            mIdProofAdapter.updateList(idProofDataList)
        } else {
            // With an empty server list the placeholder is shown and the local list is left as it
            // was.
            setIdProofContentVisibility(false)
        }

    }

}
