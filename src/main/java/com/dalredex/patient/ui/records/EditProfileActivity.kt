/*
 * Shows the signed-in patient's name, email and picture, with progress marks, and handles picking,
 * camera capture and cropping of a new picture in onActivityResult. A picked or captured file is
 * kept in pickedFile and sent to the crop screen. When the crop returns, loadImage uploads the
 * file and shows it. All part screens share one request code, so any of them returning rereads the
 * user from UserHolder and asks the presenter for fresh progress, which arrives in
 * populateProgress. The presenter gets its view in onCreate before any request, and its
 * disposables are dropped in onDestroy.
 */
package com.dalredex.patient.ui.records

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.getPath
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setCustomClickListener
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.exemption.ExemptionActivity
import com.dalredex.patient.ui.gpservice.GPServiceActivity
import com.dalredex.patient.ui.photoid.PhotoIdActivity
import com.dalredex.patient.ui.profile.ImagePickerHelper
import com.dalredex.patient.ui.profile.ProfileDetailActivity
import com.dalredex.patient.ui.records.model.ProfileProgress
import com.dalredex.patient.ui.records.model.ProfileProgressResponse
import com.dalredex.patient.ui.records.mybio.MyBioActivity
import com.dalredex.patient.ui.records.mydetail.MyDetailActivity
import com.google.gson.Gson
import com.theartofdev.edmodo.cropper.CropImage
import java.io.File
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_edit_profile.*

/**
 * The profile's parts (details, bio, GP, photo ID, exemption, all details) with what is still
 * missing, and the profile picture. Progress and picture use the records presenter; each part opens
 * its own screen, and the progress is reloaded when one of them returns.
 */
class EditProfileActivity : BaseActivity(), RecordsPresenter.View {

    // Supplies the name, email and stored picture URL shown at the top; it is read again each time
    // a part screen returns.
    @Inject
    lateinit var userHolder: UserHolder

    // Also owns the disposables that every click listener below is tied to, so disposing it in
    // onDestroy releases them too.
    @Inject
    lateinit var mPresenter: RecordsPresenter

    // Created in onCreate; it owns the camera file and the picker request codes handled in
    // onActivityResult and onRequestPermissionsResult.
    private var imagePickerHelper: ImagePickerHelper? = null
    // The latest picked, captured or cropped image; while it is set and still on disk, loadImage
    // uploads and shows it in place of the stored picture URL.
    private var pickedFile: File? = null
    // Read from the launch intent; it decides in onBackPressed whether to finish with a result or
    // restart the records screen in a fresh task.
    private var isCalledFromRecords = false

    // Null once the screen is finishing, which lets the presenter tell that its view is going
    // away.
    override val context: Context?
        get() = if (isFinishing) null else this

    override fun getLayoutResId(): Int = R.layout.activity_edit_profile

    // Only a lost connection is reported; regaining it shows nothing.
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        if (!isInternetConnected) {
            internetNotAvailable()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        // Must come before every presenter call below, including the progress request.
        mPresenter.injectView(this)
        tvTitle.gone()
        statusBarColor(Color.WHITE)
        imagePickerHelper = ImagePickerHelper(this)
        isCalledFromRecords = intent.getBooleanExtra(KEY_IS_CALLED_FROM_RECORDS, false)

        // The name and picture come from the stored user at once; the server's progress follows
        // later.
        populateUser()
        loadImage()
        // The records screen hands over the progress it already has; it is refreshed anyway.
        intent.getStringExtra(KEY_STEP_PROGRESS)?.let {
            showStepProgress(Gson().fromJson(it, ProfileProgress::class.java))
        }
        mPresenter.profileProgress()
        handleViewClicks()
    }

    // The avatar and the change-photo text open the same picker, and every part screen uses
    // KEY_PROFILE_PART, so their returns are all handled the same way.
    private fun handleViewClicks() {
        ivUserAvatar.setCustomClickListener(mPresenter.disposables) {
            imagePickerHelper?.selectOptionToLoadOnlyImagePicker()
        }
        tvChangePhoto.setCustomClickListener(mPresenter.disposables) {
            imagePickerHelper?.selectOptionToLoadOnlyImagePicker()
        }
        tvMyDetails.setCustomClickListener(mPresenter.disposables) {
            startActivityForResult(MyDetailActivity.newIntent(this), KEY_PROFILE_PART)
        }
        tvMyBio.setCustomClickListener(mPresenter.disposables) {
            startActivityForResult(MyBioActivity.newIntent(this), KEY_PROFILE_PART)
        }
        tvMyGp.setCustomClickListener(mPresenter.disposables) {
            startActivityForResult(GPServiceActivity.newIntent(this), KEY_PROFILE_PART)
        }
        tvPhotoId.setCustomClickListener(mPresenter.disposables) {
            startActivityForResult(PhotoIdActivity.newIntent(this, true), KEY_PROFILE_PART)
        }
        tvExemption.setCustomClickListener(mPresenter.disposables) {
            startActivityForResult(ExemptionActivity.newIntent(this), KEY_PROFILE_PART)
        }
        tvAllDetails.setCustomClickListener(mPresenter.disposables) {
            startActivityForResult(ProfileDetailActivity.newIntent(this), KEY_PROFILE_PART)
        }
    }

    private fun populateUser() {
        // listOfNotNull drops a missing part: first name "Ann" with no last name gives "Ann", and
        // both missing give an empty name.
        tvUserName.text = listOfNotNull(userHolder.userFirstName, userHolder.userLastName)
            .joinToString(" ").trim()
        // A missing email shows as empty rather than as the text "null".
        tvUserEmail.text = userHolder.useremail ?: ""
    }

    private fun loadImage() {
        val file = pickedFile
        // The exists check falls back to the stored picture URL when no file was picked or the
        // path no longer points to a file.
        if (file != null && file.exists()) {
            // The local file is shown directly rather than waiting for a server copy of the
            // upload.
            mPresenter.uploadProfilePic(file)
            Glide.with(this).load(file)
                .apply(RequestOptions().placeholder(R.drawable.ic_user_placeholder).circleCrop())
                .into(ivUserAvatar)
        } else {
            Glide.with(this).load(userHolder.userProfilePic)
                .apply(RequestOptions().placeholder(R.drawable.ic_user_placeholder).circleCrop())
                .into(ivUserAvatar)
        }
    }

    /**
     * Marks each part as done or still to do.
     */
    private fun showStepProgress(progress: ProfileProgress) {
        markStep(tvMyBio, progress.myBio)
        markStep(tvMyGp, progress.myGP)
        markStep(tvPhotoId, progress.photoId)
        markStep(tvExemption, progress.profilePhoto)
    }

    // Sets only the right-hand drawable: the verified icon when done, the declined one otherwise.
    // The three zeros clear the other slots.
    private fun markStep(view: TextView, isDone: Boolean) {
        view.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, if (isDone) R.drawable.ic_account_verified_new else R.drawable.ic_account_declined_new, 0
        )
    }

    override fun populateProgress(profile: ProfileProgressResponse) {
        showStepProgress(profile.profile)
        // For example, 6 total and 4 filled shows the remaining-steps text with 2, while 6 and 6,
        // or a negative difference, hides it.
        val remaining = profile.totalDetails - profile.totalFilled
        if (remaining > 0) {
            tvStepsCompleted.visibility = View.VISIBLE
            tvStepsCompleted.text = String.format(getString(R.string.steps_remaining), remaining)
        } else {
            tvStepsCompleted.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any part screen returning, whatever its result code, rereads the stored user and
            // refreshes progress, since either may have changed.
            KEY_PROFILE_PART -> {
                populateUser()
                mPresenter.profileProgress()
            }
            // A gallery pick: the path resolved from the URI is kept as pickedFile, then the URI
            // itself goes to the crop screen. A failure in either step shows the invalid-picture
            // message.
            ImagePickerHelper.SELECT_FILE -> if (resultCode == Activity.RESULT_OK) {
                val uri = data?.data
                if (uri != null) {
                    try {
                        // A URI with no resolvable path leaves pickedFile null, but cropping still
                        // goes ahead.
                        pickedFile = getPath(this, uri)?.let { File(it) }
                        imagePickerHelper?.cropImage(uri, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        displayMessage(string_(R.string.text_error_invalid_google_pic))
                    }
                }
            }
            // A camera capture uses the helper's own file, and cropping starts only when that file
            // is set.
            ImagePickerHelper.REQUEST_CAMERA -> if (resultCode == Activity.RESULT_OK) {
                pickedFile = imagePickerHelper?.mFile
                pickedFile?.let { imagePickerHelper?.cropImage(Uri.fromFile(it), true) }
            }
            // Runs on a cancelled crop too: loadImage then uses whatever pickedFile already holds.
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val result = CropImage.getActivityResult(data)
                if (result != null && resultCode == Activity.RESULT_OK) {
                    // On success, the cropped file replaces the picked one.
                    result.uri?.path?.let { pickedFile = File(it) }
                }
                loadImage()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Acts only when every requested permission was granted. An empty result, as from a
        // cancelled request, does nothing, so the user has to tap again.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (!granted) return
        when (requestCode) {
            ImagePickerHelper.PERMISSIONS_TAKE_IMAGE -> imagePickerHelper?.actionTakeImage()
            ImagePickerHelper.PERMISSIONS_PICK_IMAGE -> imagePickerHelper?.actionPickImage()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow takes the same path as the back key.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // When launched from the records screen, it finishes with RESULT_OK for that caller.
        if (isCalledFromRecords) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            // Opened in a fresh task (e.g. from the photo ID screen): back goes to the profile hub.
            startActivity(
                RecordsActivity.newIntent(this)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            )
            finish()
        }
    }

    // Called by the presenter to redraw the name, email and picture from the stored user and
    // pickedFile.
    override fun resetUserData() {
        populateUser()
        loadImage()
    }

    override fun internetNotAvailable() {
        llEditProfile.setSnackBar(string_(R.string.error_network))
    }

    override fun internalServer() {
        llEditProfile.setSnackBar(string_(R.string.error_internal_server))
    }

    // Logging out is done from the records screen, never from here.
    override fun successLogout() {}

    // Left empty for the same reason as successLogout.
    override fun successLogoutForSubc() {}

    override fun resetFreshChatUser() {}

    override fun imageNotFound() {
        llEditProfile.setSnackBar(string_(R.string.error_image_not_found))
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun displayMessage(message: String) {
        llEditProfile.setSnackBar(message)
    }

    // Disposal ends the presenter's requests and the click subscriptions started here.
    override fun onDestroy() {
        super.onDestroy()
        mPresenter.safeDispose()
    }

    companion object {
        /**
         * Shared by every part screen. It has to differ from the image helper's and crop screen's
         * codes, which the same when statement tells apart.
         */
        private const val KEY_PROFILE_PART = 3001
        /**
         * newIntent does not set this extra; when it is absent, the marks wait for the presenter's
         * reply.
         */
        private const val KEY_STEP_PROGRESS = "KEY_STEP_PROGRESS"
        private const val KEY_IS_CALLED_FROM_RECORDS = "KeyIsCalledFromRecords"

        /**
         * isCalledFromRecords defaults to false, and then back restarts the records screen in a
         * new task.
         */
        fun newIntent(context: Context, isCalledFromRecords: Boolean = false): Intent {
            return Intent(context, EditProfileActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", true)
                .putExtra(KEY_IS_CALLED_FROM_RECORDS, isCalledFromRecords)
        }
    }
}
