/*
 * Shows the account screen: the avatar, the name, a profile-completion bar, and the account,
 * payment, download, settings, help and login or logout entries, which depend on whether a token
 * is stored. onCreate injects dependencies, binds the presenter and wires the clicks, and onResume
 * refreshes and redraws the user data. Picked pictures pass through onActivityResult to a crop
 * step and then loadImage, which uploads the file through the presenter. Google Photos picks are
 * first copied into the cache by PhotosAsyncTask. The fields imageUri, pickedFile and isForIdProof
 * are shared state between the picker callbacks, the crop result and the background copy. The
 * presenter answers through the View callbacks, such as populateProgress, displayMessage and the
 * logout handlers.
 */
package com.dalredex.patient.ui.records

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.bitmapFromUri
import com.dalredex.patient.commons.extensions.getPath
import com.dalredex.patient.commons.extensions.resToast
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.commons.extensions.setCustomClickListener
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.auth.personaldetails.PersonalDetailsActivity
import com.dalredex.patient.ui.auth.resetpassword.ResetPasswordActivity
import com.dalredex.patient.ui.auth.signin.SigninActivity
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.call.incomingcall.IncomingCallActivity
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckActivity
import com.dalredex.patient.ui.downloads.DownloadHistoryActivity
import com.dalredex.patient.ui.helper.FreshChatHelper
import com.dalredex.patient.ui.membershipcode.MembershipActivity
import com.dalredex.patient.ui.paymentcards.cards.CardsActivity
import com.dalredex.patient.ui.profile.ImagePickerHelper
import com.dalredex.patient.ui.records.help.HelpActivity
import com.dalredex.patient.ui.records.model.ProfileProgress
import com.dalredex.patient.ui.records.model.ProfileProgressResponse
import com.dalredex.patient.ui.settings.SettingsActivity
import com.dalredex.patient.ui.splash.SplashPresenter
import com.dalredex.patient.ui.welcome.WelcomeActivity
import com.google.gson.Gson
import com.theartofdev.edmodo.cropper.CropImage
import kotlinx.android.synthetic.main.activity_records.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import javax.inject.Inject

import timber.log.Timber

class RecordsActivity : BaseActivity(), RecordsPresenter.View {

    /**
     * Request code and intent keys used by this screen. KEY_EDIT_PROFILE tags the edit-profile
     * launch, so that its return reloads the progress bar. IS_CALLED_FROM carries a source marker,
     * and IS_FROM_BRANCH is the value that lets the subscription flow keep its "BranchIoParams".
     */
    companion object {
        const val KEY_EDIT_PROFILE = 2000
        const val IS_CALLED_FROM = "isCalledFrom"
        const val IS_FROM_BRANCH = "FromBranch"
        const val IS_FROM_RECORD_SCREEN = "IsFromRecordScreen"

        fun newIntent(context: Context): Intent =
            Intent(context, RecordsActivity::class.java)
    }

    /**
     * Set to false before the avatar picker opens. When it is true, the camera result goes to the
     * ID-proof fields and the crop result is ignored.
     */
    private var isForIdProof = false
    /**
     * The local file behind the avatar being changed. A null value or a missing file makes
     * loadImage fall back to the stored profile picture instead of uploading.
     */
    private var pickedFile: File? = null

    @Inject
    lateinit var userHolder: UserHolder

    @Inject
    lateinit var presenter: RecordsPresenter

    @Inject
    lateinit var splashPresenter: SplashPresenter

    /**
     * Holds the progress block views bgBloc1 to bgBloc3 in order, so index i in populateProgress
     * colours block i.
     */
    private val viewList: ArrayList<View> = arrayListOf()
    private var imageUri: Uri? = null
    private var pickedIDProofFile: File? = null
    private var pickedIDProofImageUri: Uri? = null
    private var mAnalytics: Analytics? = null
    private var imagePickerHelper: ImagePickerHelper? = null
    private var stepProgress: ProfileProgress? = null
    /**
     * Kept only when the screen was opened with IS_FROM_BRANCH. successLogoutForSubc hands it on
     * after a subscription logout, and a blank value means no navigation happens there.
     */
    private var branchParams:String?=null

    override val context: Context get() = this

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternet isConnected $isInternetConnected")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        mAnalytics = Analytics(this)
        imagePickerHelper = ImagePickerHelper(this)
        // The subscription logout dialog opens whenever both extras are present. The parameters
        // themselves are stored only when the caller marker equals IS_FROM_BRANCH.
        if(intent.hasExtra(IS_CALLED_FROM) && intent.hasExtra("BranchIoParams")){
            if(intent.getStringExtra(IS_CALLED_FROM) == IS_FROM_BRANCH){
                branchParams = intent.getStringExtra("BranchIoParams")
            }
            handleSubscriptionFlow()
        }

        handleViewClicks()
        setCounter()
        setChatCounter()
    }

    override fun onResume() {
        super.onResume()
        // Asks for a fresh profile from the server. renderView then fills the avatar and the name
        // from the values currently held in userHolder.
        splashPresenter.getUpdatedUserProfile()
        renderView()
    }

    override fun getLayoutResId(): Int = R.layout.activity_records

    override fun getSelfTabItem(): Int = 4

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // gallery
            1 -> if (resultCode == Activity.RESULT_OK) {
                try {
                    // The non-null assertion on data means a result without a URI throws here, and
                    // the catch below turns that into the invalid-picture message.
                    contentResolver.notifyChange(data?.data!!, null)

                    imageUri = data!!.data
                    if (imageUri != null) {
                        // Google Photos content URIs are copied to a local cache file in the
                        // background rather than resolved to a path. PhotosAsyncTask then starts
                        // the crop itself.
                        if (imageUri.toString().contains("content://com.google.android.apps.photos")) {
                            PhotosAsyncTask().execute()
                        } else {
                            val selectedImagePath = getPath(this@RecordsActivity, imageUri!!)
                            pickedFile = File(selectedImagePath)
                            imagePickerHelper?.cropImage(imageUri, true)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    displayMessage(string_(this@RecordsActivity, R.string.text_error_invalid_google_pic))
                }
            }
            // camera
            0 -> if (resultCode == Activity.RESULT_OK) {
                // The camera writes into imagePickerHelper.mFile, and the flag chooses whether
                // that file becomes the ID-proof picture or the avatar.
                if (isForIdProof) {

                    pickedIDProofFile = imagePickerHelper?.mFile
                    pickedIDProofImageUri = Uri.fromFile(pickedIDProofFile)

                    pickedIDProofImageUri?.let {
                        try {
                            imagePickerHelper?.cropImage(it, false)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }

                } else {
                    pickedFile = imagePickerHelper?.mFile
                    imageUri = Uri.fromFile(pickedFile)
                    try {
                        if (imageUri != null) {
                            imagePickerHelper?.cropImage(imageUri, true)
                        } else {
                            loadImage()
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        loadImage()
                    }
                }
            }
            // Runs for every result of the edit-profile screen, whatever the result code, so the
            // progress bar always reflects the latest saved details.
            KEY_EDIT_PROFILE -> presenter.profileProgress()
            // change password
            2007 -> if (resultCode == Activity.RESULT_OK) {
                // The change-password screen returns its message text under "isChangePassword",
                // and a missing extra shows nothing.
                data?.getStringExtra("isChangePassword")
                    ?.let { displayMessage(it) }
            }
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val result = CropImage.getActivityResult(data)
                // Crops started for ID proof are not handled here. For the avatar, a successful
                // crop replaces pickedFile with the cropped file. A cancelled crop does nothing at
                // all.
                if (!isForIdProof) {
                    if (result != null && resultCode == Activity.RESULT_OK) {
                        imageUri = result.uri
                        pickedFile = File(imageUri?.path!!)
                        loadImage()
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        Timber.d(result?.error.toString())
                        loadImage()
                    }
                }
            }
        }
    }

    /**
     * Ends the avatar flow in one of two ways: it uploads pickedFile through the presenter, or it
     * redraws the stored picture and hides the incomplete-profile badge.
     */
    private fun loadImage() {

        if (pickedFile == null || !pickedFile!!.exists()) {
            Glide.with(this)
                .load(userHolder.userProfilePic)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ic_user_placeholder)
                        .transform(RoundedCorners(12))
                )
                .into(ivUserAvatar)
            ivProfileIncomplete.visibility = View.GONE

        } else {
            presenter.uploadProfilePic(pickedFile)
        }
    }

    override fun internalServer() {
        resToast(this, R.string.error_internal_server)
    }

    /**
     * Every message shown through this callback also reloads the stored avatar and hides the
     * incomplete-profile badge before the toast. This reverts any local preview after a failed
     * upload or a network error.
     */
    override fun displayMessage(message: String) {
        Glide.with(this)
            .load(userHolder.userProfilePic)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.ic_user_placeholder)
                    .transform(RoundedCorners(12))
            )
            .into(ivUserAvatar)
        ivProfileIncomplete.gone()
        charToast(this, message)
    }

    override fun resetFreshChatUser() {
        FreshChatHelper.resetFreshChatUser(applicationContext)
    }

    /**
     * Cancels all notifications and clears the analytics user id. CLEAR_TASK with NEW_TASK makes
     * the welcome screen the only activity left, so Back cannot return to this signed-in screen.
     */
    override fun successLogout() {
        //clear notifications
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        mAnalytics?.setAppUserId(null)
        val intent = Intent(this, WelcomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Method to set view of records activity including user personal data like profile pic, user name.
     */
    private fun renderView() {
        ///////// setting profile pic /////////////
        Glide.with(this)
            .load(userHolder.userProfilePic)
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.ic_user_placeholder)
                    .transform(RoundedCorners(12))
            )
            .into(ivUserAvatar)

        ///////// setting user name ////////////
        tvUserName.text =
            StringBuilder().append(userHolder.userFirstName).append(" ").append(userHolder.userLastName)
                .toString()
    }

    override fun internetNotAvailable() {
        displayMessage(getString(R.string.error_network))
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Re-runs the full setup of views and clicks, so the visibility switches follow the new token
     * state.
     */
    override fun resetUserData() {
        handleViewClicks()
    }

    /**
     * Colours the blocks by how many are filled. With 3 blocks and 1 filled, block 0 turns red and
     * blocks 1 and 2 turn grey, with 2 remaining. With 2 filled, blocks 0 and 1 turn yellow-orange
     * and block 2 turns grey, with 1 remaining. With 0 filled, all three are grey.
     */
    override fun populateProgress(profileProgressResponse: ProfileProgressResponse) {
        stepProgress = profileProgressResponse.profile
        val totalBlocks = profileProgressResponse.totalDetails
        val totalCompleted = profileProgressResponse.totalFilled

        //if all profile step completed then hide progress view
        if (totalCompleted == totalBlocks) {
            llStepProgress.gone()
            tvStepsCompleted.gone()
            viewLineStep.gone()
        } else {
            llStepProgress.visible()
            tvStepsCompleted.visible()
            viewLineStep.visible()

            if (totalCompleted == 1) {
                for (i in 0 until totalCompleted) {
                    viewList[i].setBackgroundColor(color_(this, R.color.error_red))
                }
            }
            if ((2 <= totalCompleted) && (totalBlocks > totalCompleted)) {
                for (i in 0 until totalCompleted) {
                    viewList[i].setBackgroundColor(color_(this, R.color.yellow_orange))
                }
            }
            if (totalCompleted == totalBlocks) {
                linStepView.gone()
                viewLineStep.gone()
            } else {
                linStepView.visible()
                viewLineStep.visible()
            }
            if (totalCompleted < totalBlocks) {
                for (i in totalCompleted until totalBlocks) {
                    viewList[i].setBackgroundColor(color_(this, R.color.divider_color_grey))
                }
            }
            // The badge on the avatar depends only on whether a profile picture URL is stored, not
            // on the counts.
            if ((userHolder.userProfilePic.isNullOrEmpty())) {
                ivProfileIncomplete.visible()
            } else {
                ivProfileIncomplete.gone()
            }

            // Requires the response to carry a non-null profile. The error line stays visible
            // unless bio, GP and photo ID are all marked as filled.
            val stepProgress = stepProgress!!
            tvErrorProfile.visibility =
                if (stepProgress.myBio.and(stepProgress.myGP)
                        .and(stepProgress.photoId)
                ) View.GONE else View.VISIBLE
            tvStepsCompleted.text =
                String.format(
                    getString(R.string.steps_remaining),
                    (totalBlocks - totalCompleted)
                )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the presenter's work when the screen goes away, together with the click
        // subscriptions registered on presenter.disposables.
        presenter.safeDispose()
    }

    /**
     * Method to get click from UI views and handle those accordingly.
     */
    private fun handleViewClicks() {
        ///////// if user is not logged in then show login/signup ///////////
        val isUserLoggedIn = userHolder.token.isNullOrBlank()
        // The progress views start hidden and become visible only once populateProgress decides
        // that steps remain.
        llStepProgress.gone()
        tvStepsCompleted.gone()
        if (!isUserLoggedIn) {
            presenter.profileProgress()
            viewList.add(bgBloc1)
            viewList.add(bgBloc2)
            viewList.add(bgBloc3)
        }

        ///////// hiding unused title view  ///////////
        tvTitle.visibility = View.GONE

        ///////// adding white color to status bar ///////////
        window.statusBarColor = Color.WHITE

        ///////// view to show user name, image, edit profile and view profile ///////////
        tvUserName.visibility = if (isUserLoggedIn) View.GONE else View.VISIBLE
        linUserName.visibility = if (isUserLoggedIn) View.GONE else View.VISIBLE
        linAccInfo.visibility = if (isUserLoggedIn) View.GONE else View.VISIBLE

        linPayment.visibility = if (isUserLoggedIn) View.GONE else View.VISIBLE
        linDownloadUpdate.visibility = if (isUserLoggedIn) View.GONE else View.VISIBLE
        linAccSettings.visibility = if (isUserLoggedIn) View.GONE else View.VISIBLE

        rlPersonalDetails.visibility = if (isUserLoggedIn) View.GONE else View.VISIBLE
        tvClinicalRecords.visibility = if (isUserLoggedIn) View.GONE else View.VISIBLE
        tvDownloads.visibility = if (isUserLoggedIn) View.GONE else View.VISIBLE
        tvMembership.visibility = if (isUserLoggedIn) View.GONE else View.VISIBLE
        tvChangePassword.visibility = if (isUserLoggedIn) View.GONE else View.VISIBLE
        tvPaymentMethod.visibility = if (isUserLoggedIn) View.GONE else View.VISIBLE
        tvSettings.visibility = if (isUserLoggedIn) View.GONE else View.VISIBLE
        tvLogout.visibility = if (isUserLoggedIn) View.GONE else View.VISIBLE
        tvDownloadUpdate.visibility = View.GONE
        tvLogin.visibility = if (isUserLoggedIn) View.VISIBLE else View.GONE
        btnSignUp.visibility = if (isUserLoggedIn) View.VISIBLE else View.GONE

        ///////////// setting app version ///////////
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0);
            val currentVersion = packageInfo.versionName
            tvAppVersion.text =
                StringBuilder().append(resources.getString(R.string.version_text)).append(" ")
                    .append(currentVersion).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        //////////// setting on click on image /////////
        ivChildList.setOnClickListener {

        }

        /////////// setting on click on change profile picture  /////////////
        rlChangePicture.setOnClickListener {
            // Avatar changes are offered only with a stored token. The flag is reset so that the
            // camera and crop results are treated as an avatar, not an ID proof.
            if (!isUserLoggedIn) {
                isForIdProof = false
                imagePickerHelper?.selectOptionToLoadOnlyImagePicker()

            }
        }

        /////////// setting on click on change password  /////////////
        tvChangePassword.setCustomClickListener(presenter.disposables) {
            startActivityForResult(ResetPasswordActivity.newIntent(this, null, null, true), 2007)
        }
        /////////// setting on click on personal details  /////////////
        rlPersonalDetails.setCustomClickListener(presenter.disposables) {
            // The default theme is saved before leaving. The step progress, when known, is passed
            // as JSON under "KEY_STEP_PROGRESS", and the launch uses KEY_EDIT_PROFILE so that
            // returning reloads the progress.
            setDefaultTheme()
            if (!isUserLoggedIn) {
                val intent = EditProfileActivity.newIntent(this, true)
                if (stepProgress != null)
                    intent.putExtra("KEY_STEP_PROGRESS", Gson().toJson(stepProgress))
                startActivityForResult(
                    intent,
                    KEY_EDIT_PROFILE
                )
            }
        }

        /////////// setting on click on clinical records  /////////////
        tvClinicalRecords.setCustomClickListener(presenter.disposables) {
            startActivity(SecurityCheckActivity.newIntent(this))
        }

        /////////// setting on click on download history  /////////////
        tvDownloads.setCustomClickListener(presenter.disposables) {
            startActivity(DownloadHistoryActivity.newIntent(this))
        }

        /////////// setting on click on payment method  /////////////
        tvPaymentMethod.setCustomClickListener(presenter.disposables) {
            setDefaultTheme()
            startActivity(CardsActivity.newIntent(this))
        }

        /////////// setting on click on membership  /////////////
        tvMembership.setCustomClickListener(presenter.disposables) {
            setDefaultTheme()
            startActivity(MembershipActivity.newIntent(this))
        }

        /////////// setting on click on settings  /////////////
        tvSettings.setCustomClickListener(presenter.disposables) {
            startActivity(SettingsActivity.newIntent(this))
        }

        /////////// setting on click on help  /////////////
        tvHelp.setCustomClickListener(presenter.disposables) {
            startActivity(HelpActivity.newIntent(this,false))
        }

        /////////// Handling logout  /////////////
        tvLogout.setCustomClickListener(presenter.disposables) {
            // Logout is refused with a message while a video call is marked as ongoing, and
            // otherwise asks for confirmation first.
            if (IncomingCallActivity.isVideoCallOnGoing)
                displayMessage(getString(R.string.text_logout_video_calling))
            else
                logoutDialog()

        }

        ///////// setting on click on log in  /////////////
        tvLogin.setCustomClickListener(presenter.disposables) {
            startActivity(SigninActivity.newIntent(this))
        }

        //////////  Setting on click on my profile /////////
        btnSignUp.setCustomClickListener(presenter.disposables) {
            startActivity(PersonalDetailsActivity.newIntent(this, "FromRecords"))


        }


    }

    override fun imageNotFound() {
        displayMessage(getString(R.string.error_image_not_found))
    }

    /**
     * Stores the default theme resource id under "themeResId" in the private "themePreferenceFile"
     * preferences. apply writes it to disk asynchronously.
     */
    private fun setDefaultTheme() {
        val prefs = getSharedPreferences(
            "themePreferenceFile", Context.MODE_PRIVATE
        )
        val prefsEditor = prefs.edit()
        prefsEditor.putInt("themeResId", R.style.Theme_AllDayDr)
        prefsEditor.apply()
    }

    /**
     *  Method to show dialog to logout from app.
     */
    private fun logoutDialog() {
        val dialogView = View.inflate(this, R.layout.dialog_logout, null)
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        dialog.setView(dialogView)
        //cancel button click of custom layout
        dialogView.findViewById<View>(R.id.btnLogoutNo).setCustomClickListener(presenter.disposables) { dialog.dismiss() }
        dialogView.findViewById<View>(R.id.btnLogoutYes).setCustomClickListener(presenter.disposables) {
            presenter.logoutUser(false)
            setDefaultTheme()
            dialog.dismiss()
        }
        dialog.show()
    }

    ///////////// For handle subscription flow ///////////
    private fun handleSubscriptionFlow() {
        val dialogView = View.inflate(this, R.layout.dialog_cancel_appointment, null)
        val dialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        dialog.setView(dialogView)
        dialogView.findViewById<View>(R.id.cancelAppointHeader).let { (it as TextView).text=resources.getString(R.string.log_out) }
        dialogView.findViewById<View>(R.id.cancelAppointInfo).let { (it as TextView).text=resources.getString(R.string.subscription_log_out_alert) }
        //cancel button click of custom layout
        dialogView.findViewById<View>(R.id.cancelAppointNo).setCustomClickListener(presenter.disposables) { dialog.dismiss() }
        dialogView.findViewById<View>(R.id.cancelAppointYes).setCustomClickListener(presenter.disposables) {
            presenter.logoutUser(true)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Clears notifications and the analytics user id like a normal logout, but navigates only when
     * Branch parameters were kept. It then restarts the task at the personal-details screen with
     * those parameters and finishes this screen.
     */
    override fun successLogoutForSubc() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()
        mAnalytics?.setAppUserId(null)
        if (!branchParams.isNullOrBlank()){
            val intent = PersonalDetailsActivity.newIntent(this, IS_FROM_BRANCH).putExtra(
                "BranchIoParams",branchParams
            )
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }
    }

    /**
     * Turns the selected Google Photos image into a local file the cropper can read. It reads
     * imageUri, writes pickedFile and rewrites imageUri, so it has to run after the gallery branch
     * sets imageUri.
     */
    inner class PhotosAsyncTask : AsyncTask<Void, Void, Uri>() {
        private var failed = false

        override fun onPreExecute() {
            super.onPreExecute()
            showLoadingIndicator(true)
        }

        override fun doInBackground(vararg voids: Void): Uri {
            try {
                // A timestamped name in cacheDir gives each copy its own file. PNG is lossless, so
                // the quality argument of 0 does not reduce the image.
                pickedFile = File(cacheDir, "File" + System.currentTimeMillis())
                pickedFile!!.createNewFile()
                val bos = ByteArrayOutputStream()
                val bitmap: Bitmap = bitmapFromUri(context, imageUri!!)
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos)
                val bitmapData = bos.toByteArray()
                //write the bytes in file
                FileOutputStream(pickedFile!!).use { fos ->
                    fos.write(bitmapData)
                    fos.flush()
                }
                // On success, imageUri is replaced with the file URI, which onPostExecute hands to
                // the cropper.
                imageUri = Uri.fromFile(pickedFile)
                return imageUri!!
            } catch (e: Exception) {
                e.printStackTrace()
                failed = true
                // Any failure while reading, decoding or writing sets the flag and returns an
                // empty URI, so onPostExecute shows the invalid-picture message instead of
                // cropping.
                return Uri.EMPTY
            }
        }

        override fun onPostExecute(result: Uri) {
            super.onPostExecute(result)
            // The views are left alone once the activity is finishing, so a copy that completes
            // after the user leaves neither hides the spinner nor starts a crop.
            if (!isFinishing) {
                showLoadingIndicator(false)

                if (failed) {
                    displayMessage(string_(this@RecordsActivity, R.string.text_error_invalid_google_pic))
                } else {
                    imagePickerHelper?.cropImage(imageUri, true)
                }
            }
        }
    }

}
