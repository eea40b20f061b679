/*
 * Shows a user's bio details (height, weight, BMI, smoking, alcohol, blood pressure) as read-only
 * text. It fetches them through the injected presenter, which calls back through the View methods.
 * onCreate must inject and attach the view before the first profile request. Connectivity from
 * handleInternetAccess decides whether the edit and retry buttons act or swap the content for a
 * no-internet panel. Returning from the edit screen with RESULT_OK reloads the profile.
 */
package com.dalredex.patient.ui.records.mybio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.setCustomClickListener
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.shareddata.model.VerifiedUser
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.profile.model.UserProfile
import kotlinx.android.synthetic.main.activity_my_bio.*
import javax.inject.Inject

class MyBioActivity : BaseActivity(), EditMyBioPresenter.View {

    @Inject lateinit var presenter: EditMyBioPresenter
    @Inject lateinit var userHolder: UserHolder
    /**
     * Set once a profile is populated, so retry skips refetching data already on screen.
     */
    private var isApiCalled: Boolean = false
    /**
     * Starts true, so clicks work before any connectivity report arrives.
     */
    private var isInternetConnected: Boolean = true

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the edit screen's result.
         */
        const val KEY_EDIT_BIO = 2010
        fun newIntent(context: Context): Intent = Intent(context, MyBioActivity::class.java).putExtra(
            "KEY_BACK_ENABLE", true)
    }

    override fun getLayoutResId() = R.layout.activity_my_bio

    /**
     * Only the offline case changes the view; regaining connection leaves the no-internet panel
     * until retry is tapped.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
        if (!isInternetConnected)
            showNoInternetView(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        showNoInternetView(false)
        handleViewClicks()
        presenter.getUserProfile()
    }

    private fun handleViewClicks() {
        // The listener is tied to the presenter's disposables, which safeDispose releases in
        // onDestroy.
        ivEditMyBio.setCustomClickListener(presenter.disposables, {
            if (isInternetConnected)
                startActivityForResult(EditMyBioActivity.newIntent(this), KEY_EDIT_BIO)
            else
                internetNotAvailable()
        })

        // When online, retry restores the content and refetches only if no profile has been shown
        // yet.
        btnRetry.setOnClickListener {
            if (!isInternetConnected) {
                internetNotAvailable()
            } else {
                showNoInternetView(false)
                if (!isApiCalled)
                    presenter.getUserProfile()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.safeDispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == KEY_EDIT_BIO && resultCode == Activity.RESULT_OK)
            presenter.getUserProfile()
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun populateUserProfile(userProfile: UserProfile, verifiedUser: VerifiedUser) {
        isApiCalled = true
        // Shows "-" only when both parts are blank; otherwise the parts are joined with a space
        // and any literal "null" text is removed, so "5" and null give "5 null", then "5 ".
        tvHeight.text = if (userProfile.heightValue1.isNullOrBlank() && userProfile.heightValue2.isNullOrBlank()) "-"
        else
                "${userProfile.heightValue1} ${userProfile.heightValue2}"
                    .replace("null", "")

        // For the "metric" category only the first value is shown; otherwise both are joined, so
        // "10" and "5" give "10 5".
        tvWeight.text = if (userProfile.weightValue1.isNullOrBlank() && userProfile.weightValue2.isNullOrBlank()) "-"
        else
                (if (userProfile.weightCategory == "metric") "${userProfile.weightValue1}"
                else "${userProfile.weightValue1} ${userProfile.weightValue2}")
                    .replace("null", "")

        // Each remaining field falls back to "-" when null or blank.
        tvBMI.text = if (!userProfile.bmi.isNullOrBlank()) userProfile.bmi else "-"
        tvSmoker.text = if (!userProfile.smoke.isNullOrBlank()) userProfile.smoke else "-"
        tvAlcohol.text = if (!userProfile.alcohol.isNullOrBlank()) userProfile.alcohol else "-"
        tvBloodPressure.text = if (!userProfile.bloodPressure.isNullOrBlank()) userProfile.bloodPressure else "-"
    }

    override fun displayMessage(message: String) {
        rlMyBio.setSnackBar(message)
    }

    override fun onUpdateSuccess() {}

    override fun internalServer() {
        rlMyBio.setSnackBar(string_(R.string.error_internal_server))
    }

    override val context: Context get() = this

    /**
     * The content and edit button are visible exactly when the no-internet panel is hidden.
     */
    private fun showNoInternetView(isShow: Boolean) {
        llMyBioBg.visibility = if (isShow) View.GONE else View.VISIBLE
        ivEditMyBio.visibility = if (isShow) View.GONE else View.VISIBLE
        llInternetView.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Called here on edit or retry taps while offline, as well as through the presenter's View
     * interface.
     */
    override fun internetNotAvailable() {
        rlMyBio.setSnackBar(string_(R.string.error_network))
        showNoInternetView(true)
    }
}
