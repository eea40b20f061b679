/*
 * Runs the launch screen: it checks for a forced update, reads any Branch deep link and then opens
 * the next screen. onStart starts two paths that race each other. The remote-config check ends in
 * intentAfterSplash, which queues a delayed move to welcome or home. Meanwhile the Branch callback
 * may pick a screen of its own, or start a corporate sign-up lookup through the presenter. Both
 * paths share handler and navigateFromBranchIo, and whichever leaves the flag false lets the timed
 * runnable go ahead. The lookup result comes back through handleCorporateError or
 * handleCorporateSignup.
 */
package com.dalredex.patient.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.openUrl
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.helper.ForceUpdateChecker
import com.dalredex.patient.ui.appointment.mysessions.MySessionsActivity
import com.dalredex.patient.ui.auth.personaldetails.PersonalDetailsActivity
import com.dalredex.patient.ui.auth.resetpassword.ResetPasswordActivity
import com.dalredex.patient.ui.auth.signin.SigninActivity
import com.dalredex.patient.ui.call.callFeedback.CallFeedbackActivity
import com.dalredex.patient.ui.call.callsummary.CallSummaryActivity
import com.dalredex.patient.ui.call.incomingcall.IncomingCallActivity
import com.dalredex.patient.ui.helper.FreshChatHelper
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.notification.model.CorporateUserDetail
import com.dalredex.patient.ui.notification.model.NotificationPayloadModel
import com.dalredex.patient.ui.records.RecordsActivity
import com.dalredex.patient.ui.records.help.HelpActivity
import com.dalredex.patient.ui.welcome.WelcomeActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson

import io.branch.referral.Branch

import javax.inject.Inject

import timber.log.Timber

/**
 * Acts as the presenter's View, and the presenter receives this instance in onCreate.
 */
@Suppress("DEPRECATION")
class SplashActivity : AppCompatActivity(), SplashPresenter.View {

    /**
     * Set only in the sign-up branch of the Branch callback, and read by handleCorporateSignup, so
     * that branch must run before the callback or the lateinit read throws.
     */
    private lateinit var branchIoCorpUserDetail: CorporateUserDetail

    @Inject
    lateinit var firebaseRemoteConfig: FirebaseRemoteConfig

    /**
     * When true, the delayed runnable in intentAfterSplash does nothing, because the Branch path
     * owns navigation.
     */
    private var navigateFromBranchIo = false

    @Inject
    lateinit var presenter: SplashPresenter

    @Inject
    lateinit var userHolder: UserHolder

    /**
     * Holds the childTag of the last sign-up link, and stays empty when the link has none.
     */
    private var signUpChildTag: String = ""

    /**
     * A single handler carries the delayed navigation, and removeCallbacksAndMessages(null) clears
     * everything it has queued.
     */
    var handler = Handler()

    companion object {
        const val SPLASH_DISPLAY_LENGTH: Long = 3000
        // Extra key under which a payload is passed on as Gson JSON.
        const val BRANCH_IO_PARAMS = "BranchIoParams"
        // Values compared against the link's parentTag and childTag in branchReferralInitListener.
        const val PARENT_TAG_PASSWORD = "password"
        const val CHILD_TAG_RESET = "reset"
        const val PARENT_TAG_APPLICATION = "application"

        const val PARENT_SIGN_UP = "sign_up"

        const val PARENT_TAG_FRESH_CHAT = "fresh_chat"

        // BRANCH_IO REFERRAL ACTIVITY
        const val PARENT_TAG_APPOINTMENTS = "appointments"
        const val CHILD_TAG_UPCOMING = "upcoming"
        const val CHILD_TAG_BOOK = "book"
    }

    /**
     * The injection must come before presenter.injectView, because presenter is a lateinit field
     * filled by the component.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)

        // Initialize FreshChat
        FreshChatHelper.initFreshChat(applicationContext)
    }

    /**
     * Reached from every update-check outcome except a forced update. It only schedules the timed
     * fallback.
     */
    internal fun navigateToWalkThrough() {
        intentAfterSplash()
    }

    private fun checkUpdate() {
        // The argument is the cache expiration in seconds, so values cached less than 60 seconds
        // ago are reused instead of refetched.
        firebaseRemoteConfig.fetch(60).addOnCompleteListener { it ->
            if (it.isSuccessful) {
                // Activation makes the fetched values current before ForceUpdateChecker is built
                // and checked.
                firebaseRemoteConfig.activateFetched()
                ForceUpdateChecker.with()
                        .onUpdateNeeded(object : ForceUpdateChecker.OnUpdateNeededListener {
                            override fun onUpdateNeeded(updateUrl: String, isForceUpdate: Boolean) {
                                // A forced update never schedules navigation, and both dialog
                                // buttons end the activity, the positive one after opening
                                // updateUrl.
                                if (isForceUpdate) {
                                    val dialog = AlertDialog.Builder(this@SplashActivity)
                                    dialog.setMessage(this@SplashActivity.string_(R.string.message_force_update))
                                    dialog.setTitle(this@SplashActivity.string_(R.string.title_force_update))
                                    dialog.setPositiveButton(this@SplashActivity.string_(R.string.btn_update)
                                    ) { _, _ ->
                                        this@SplashActivity.openUrl(updateUrl)
                                        finish()
                                    }
                                    dialog.setNegativeButton(this@SplashActivity.string_(R.string.btn_cancel)
                                    ) { _, _ ->
                                        finish()
                                    }
                                    // Not cancelable, so back or an outside tap cannot close the
                                    // dialog without a choice.
                                    dialog.setCancelable(false)
                                    dialog.create().show()
                                } else {
                                    navigateToWalkThrough()
                                }
                            }

                            override fun onApplicationUpdated() {
                                navigateToWalkThrough()
                            }
                        })
                        .build()
                        ?.check()
            } else {
                // A failed fetch still schedules navigation, so the splash does not hang without
                // remote config.
                Timber.d("Firebase remote config not established")
                it.exception?.let {
                    it.printStackTrace()
                    Timber.d(it.message)
                }
                navigateToWalkThrough()
            }
        }

    }

    private fun intentAfterSplash() {
        // Navigation waits SPLASH_DISPLAY_LENGTH (3000 ms) so a Branch deep link can arrive first.
        // If the Branch callback has already started a screen or is waiting on a sign-up lookup,
        // it sets navigateFromBranchIo and this runnable does nothing.
        handler.removeCallbacksAndMessages(null)
        // Because of the clear above, a second call restarts the 3000 ms wait instead of queuing a
        // second navigation.
        handler.postDelayed(Runnable {
            if (!navigateFromBranchIo)
                navigateToLoginOrHome()
        }, SPLASH_DISPLAY_LENGTH)
    }

    /**
     * A null or blank token leads to WelcomeActivity, and anything else to HomeActivity. finish
     * keeps the splash out of the back stack.
     */
    private fun navigateToLoginOrHome() {
        val intent: Intent
        if (userHolder.token.isNullOrBlank()) {
            intent = Intent(this@SplashActivity, WelcomeActivity::class.java)
        } else {
            intent = HomeActivity.newIntent(this@SplashActivity)
        }
        startActivity(intent)
        finish()
    }

    /**
     * Runs on every return to the foreground, so the update check and the Branch session start
     * again each time.
     */
    override fun onStart() {
        super.onStart()
        // Fetch firebase remote config
        checkUpdate()

        /* Enable Branch logging */
        Branch.enableLogging()

        /* Initialize Branch for deep linking */
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).withData(if (intent != null) intent.data else null).init()
    }

    /**
     * Cancels pending navigation while the screen is hidden. The next onStart schedules it again
     * through checkUpdate.
     */
    override fun onStop() {
        super.onStop()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Replacing the stored intent means later reads of intent see the new link data.
        this.intent = intent

        // Re-initialises Branch only when the extra is present and true. Other new intents just
        // replace the stored one.
        if (intent != null && intent.hasExtra("branch_force_new_session") && intent.getBooleanExtra("branch_force_new_session", false)) {
            Branch.sessionBuilder(this).withCallback(branchReferralInitListener).reInit()
        }
    }

    /**
     * Runs only when Branch reports no error. The link data is read as JSON into
     * NotificationPayloadModel, and a non-null intent chosen below wins over the timed fallback.
     */
    private val branchReferralInitListener = Branch.BranchReferralInitListener { obj, e ->
        if (e == null) {
            var notificationPayloadModel: NotificationPayloadModel = Gson().fromJson(obj.toString(), NotificationPayloadModel::class.java)
            val payloadModel: NotificationPayloadModel = Gson().fromJson(obj.toString(), NotificationPayloadModel::class.java)
            var intent: Intent? = null

            try {
                // A null parentTag, or a tag matching no case, leaves intent null, so the timed
                // fallback still runs.
                payloadModel.parentTag?.let {
                    when (it) {
                        PARENT_TAG_PASSWORD -> {
                            when (payloadModel.childTag) {
                                CHILD_TAG_RESET -> {
                                    // A reset opens only for a logged-out user with a non-blank
                                    // reset token. Otherwise a toast is shown and the timed
                                    // fallback goes ahead.
                                    if (userHolder.token.isNullOrBlank() && !payloadModel.params.resetPasswordToken.isNullOrBlank())
                                        intent = ResetPasswordActivity.newIntent(this, payloadModel.params.resetPasswordToken,
                                                isResetWithPhone = false)
                                    else
                                        Toast.makeText(this, R.string.text_reset_password_logout, Toast.LENGTH_LONG).show()
                                }
                            }
                        }

                        PARENT_TAG_APPLICATION -> {
                            intent = HomeActivity.newIntent(this)
                        }

                        // Cancels the timed fallback and sets the flag first, so nothing navigates
                        // while the presenter looks up the corporate user by uniqLink.
                        PARENT_SIGN_UP -> {
                            branchIoCorpUserDetail = Gson().fromJson(obj.toString(), CorporateUserDetail::class.java)
                            payloadModel.childTag?.let { signUpChildTag = it }
                            handler.removeCallbacksAndMessages(null)
                            navigateFromBranchIo = true
                            presenter.getCorporateUserDetails(branchIoCorpUserDetail.corporateUserDetailParams.uniqLink)
                        }

                        PARENT_TAG_APPOINTMENTS -> {
                            // Opens only for a logged-in user whose stored userid equals the
                            // link's patientId. A logged-out user goes to sign-in with the payload
                            // attached. A logged-in user with another id gets no intent and falls
                            // back to the timer.
                            if (!userHolder.token.isNullOrEmpty() && userHolder.userid == payloadModel.params.patientId)
                                when (payloadModel.childTag) {
                                    CHILD_TAG_UPCOMING -> intent = MySessionsActivity.newIntent(this).putExtra("isAppointmentOnBack", true)
                                    CHILD_TAG_BOOK -> intent = HomeActivity.newIntent(this@SplashActivity)
                                }
                            else
                                if (userHolder.token.isNullOrBlank()) {
                                    intent = SigninActivity.newIntent(this).putExtra(BRANCH_IO_PARAMS, Gson().toJson(payloadModel))
                                }
                        }
                        PARENT_TAG_FRESH_CHAT -> {
                            intent = HelpActivity.newIntent(this, true)
                        }
                    }
                }
                // Setting the flag makes any runnable still queued do nothing before this activity
                // finishes.
                intent?.let {
                    navigateFromBranchIo = true
                    startActivity(it)
                    finish()
                }
            } catch (e: Exception) {
                // Any exception thrown while picking a route lands here. An ongoing call, feedback
                // or summary screen is brought forward first, in that order.
                e.printStackTrace()
                if (IncomingCallActivity.isVideoCallOnGoing) {
                    navigateFromBranchIo = true
                    val callIntent = Intent(this@SplashActivity, IncomingCallActivity::class.java)
                    callIntent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    startActivity(callIntent)
                    finish()
                } else if (CallFeedbackActivity.isCallFeedbackRunning) {
                    navigateFromBranchIo = true
                    val callIntent = Intent(this@SplashActivity, CallFeedbackActivity::class.java)
                    callIntent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    startActivity(callIntent)
                    finish()
                } else if (CallSummaryActivity.isCallSummaryRunning) {
                    navigateFromBranchIo = true
                    val callIntent = Intent(this@SplashActivity, CallSummaryActivity::class.java)
                    callIntent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    startActivity(callIntent)
                    finish()
                } else if (navigateFromBranchIo) {
                    navigateFromBranchIo = false
                    intentAfterSplash()
                }
            }

        }
    }

    /**
     * A failed lookup falls back to the welcome or home screen, and the message is posted to the
     * UI thread as a toast.
     */
    override fun handleCorporateError(message: String) {
        navigateToLoginOrHome()
        runOnUiThread {
            this@SplashActivity.charToast(message)
        }
    }

    /**
     * A logged-out user goes to PersonalDetailsActivity and a logged-in one to RecordsActivity.
     * Both carry branchIoCorpUserDetail as JSON, so this must follow the sign-up branch that set
     * it.
     */
    override fun handleCorporateSignup() {
        if (userHolder.token.isNullOrBlank())
            startActivity(PersonalDetailsActivity.newIntent(this, "FromBranch").putExtra(BRANCH_IO_PARAMS, Gson().toJson(branchIoCorpUserDetail)))
        else
            startActivity(RecordsActivity.newIntent(this).putExtra("isCalledFrom", "FromBranch").putExtra(BRANCH_IO_PARAMS, Gson().toJson(branchIoCorpUserDetail)))
        finish()
    }

}
