/*
 * Gates access to clinical records behind a second check: the user either types a password, which
 * goes to the presenter with a false flag, or passes a pattern screen, after which the stored
 * account password goes with a true flag. A status string from AccountUtil decides whether the
 * pattern screen opens at once and whether the shortcut label offers to use the pattern or to set
 * one up. Pattern results come back through onActivityResult. The presenter answers through the
 * View callbacks at the end of the class, and leaving the screen restarts RecordsActivity as the
 * root of a fresh task.
 */
package com.dalredex.patient.ui.clinicalrecords.securitycheck

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.preventScreenShot
import com.dalredex.patient.commons.extensions.setCustomClickListener
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.auth.patternsecurity.PatternSecurityHelper
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.clinicalrecords.ClinicalRecordsActivity
import com.dalredex.patient.ui.helper.AccountUtil
import com.dalredex.patient.ui.imageviewer.ImageViewerActivity
import com.dalredex.patient.ui.records.RecordsActivity
import com.google.gson.Gson

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_security_check.*

import timber.log.Timber

class SecurityCheckActivity : BaseActivity(), SecurityCheckPresenter.View {

    @Inject
    lateinit var presenter: SecurityCheckPresenter

    @Inject
    lateinit var userHolder: UserHolder
    private var mAnalytics: Analytics? = null
    private lateinit var patternHelper: PatternSecurityHelper

    companion object {
        /**
         * Builds the launch intent with the KEY_BACK_ENABLE extra set to true.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, SecurityCheckActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            return intent
        }
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternetConnected $isInternetConnected")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tvTitle.gone()
        preventScreenShot(this)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        mAnalytics = Analytics(this)
        patternHelper = PatternSecurityHelper(this)
        // On a show_pattern status the pattern screen is launched straight away, before the rest
        // of the screen is bound; patternSecurityShow still launches nothing unless the helper
        // reports support and an enabled pattern.
        val accStatus = AccountUtil.needShowPatternOrSetup(this, userHolder.useremail!!)
        if (accStatus == "show_pattern") {
            patternSecurityShow()
        }
        toolbar.backgroundTintList = resources.getColorStateList(R.color.white)

        etSecurityPassword.transformationMethod = PasswordTransformationMethod()
        handleView()
        if (userHolder.useremail != null) {
            val havePatternSecurity = patternHelper.hasPatternSecuritySupport()
            if (havePatternSecurity) {
                // show_pattern offers the pattern shortcut, setup_pattern offers setup, and any
                // other status hides the label, as does a device without pattern support.
                when (AccountUtil.needShowPatternOrSetup(this, userHolder.useremail!!)) {

                    "show_pattern" -> {
                        tvUseTouchId.text = string_(R.string.use_touch_id)
                        tvUseTouchId.visible()
                    }
                    "setup_pattern" -> {
                        tvUseTouchId.text = string_(R.string.setup_pattern)
                        tvUseTouchId.visible()
                    }
                    else -> {
                        tvUseTouchId.gone()
                    }
                }
            } else {
                tvUseTouchId.gone()
            }
        }

        tvUseTouchId.setCustomClickListener(presenter.disposables) {
            // The action is chosen by comparing the label's current text, so the label doubles as
            // state: the use_touch_id text verifies the pattern, while any other text opens the
            // setup flow with the from_clinical_records tag.
            if (tvUseTouchId.text == string_(R.string.use_touch_id)) {
                patternSecurityShow()
            } else {
                patternHelper.showPatternUi(this@SecurityCheckActivity, userHolder.useremail!!, true,
                    "from_clinical_records")
            }
        }

        ivUserAvatar.setOnClickListener {

            // A null or empty picture does nothing; otherwise the single URL is wrapped in a list
            // and passed as JSON text, e.g. ["<url>"].
            if (!userHolder.userProfilePic.isNullOrEmpty()) {
                val images = ArrayList<String>()
                images.add(userHolder.userProfilePic!!)
                val imageIntent = Gson().toJson(images)
                startActivity(ImageViewerActivity.newIntent(this, imageIntent))
            }

        }

        etSecurityPassword.setOnEditorActionListener { _, actionId, event ->
            val isEnterKey = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER
            // A hardware Enter sends only on its key-down event, and an IME done action sends only
            // when no key event comes with it; the typed text is trimmed before it is checked.
            if (isEnterKey && event!!.action == KeyEvent.ACTION_DOWN ||
                event == null && actionId == EditorInfo.IME_ACTION_DONE) {
                presenter.securityCheck(etSecurityPassword.text.trim().toString(), false)
            }
            // Enter key events are consumed so the key-up does not send again; the done action
            // keeps its default editor handling, which hides the keyboard.
            isEnterKey
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.safeDispose()
    }

    override fun onBackPressed() {
        // The default back handling finishes this activity first, and then the records screen is
        // started in place of the previous back stack.
        super.onBackPressed()
        onBackPressClick()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            onBackPressClick()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // A successful pattern result re-sends the password stored for this account with the true
        // flag, so the presenter sees a pattern-based check rather than a typed one.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                if (userHolder.useremail != null) {
                    presenter.securityCheck(AccountUtil.getPassword(this, userHolder.useremail!!), true)
                }
            }

        } else if (requestCode == 102) {
            // Both an OK and a cancelled result from code 102 recheck the helper; once it reports
            // enabled, the label switches to use_touch_id so the next tap verifies instead of
            // setting up. Only OK goes on to the password check.
            if (resultCode == Activity.RESULT_OK) {

                if (patternHelper.getPatternSecurity(this@SecurityCheckActivity) == "enabled") {
                    tvUseTouchId.text = string_(R.string.use_touch_id)
                    tvUseTouchId.visible()
                }

                if (userHolder.useremail != null) {
                    presenter.securityCheck(AccountUtil.getPassword(this, userHolder.useremail!!), true)
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (patternHelper.getPatternSecurity(this@SecurityCheckActivity) == "enabled") {
                    tvUseTouchId.text = string_(R.string.use_touch_id)
                    tvUseTouchId.visible()
                }
            }
        }
    }

    /**
     * Returns true only after it has launched the pattern activity, which needs both device
     * support and an enabled pattern.
     */
    private fun patternSecurityShow(): Boolean {
        if (patternHelper.hasPatternSecuritySupport()) {
            if (patternHelper.getPatternSecurity(this@SecurityCheckActivity) == "enabled") {
                patternHelper.callPatternActivity()
                return true
            }
        }
        return false
    }

    private fun onBackPressClick() {
        // NEW_TASK with CLEAR_TASK removes the whole existing stack, so RecordsActivity becomes
        // the only screen and back cannot return here.
        val intent = RecordsActivity.newIntent(this)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    @SuppressLint("CheckResult")
    private fun handleView() {
        // The default avatar drawable is shown while the profile picture loads.
        Glide.with(this)
            .load(userHolder.userProfilePic)
            .apply(RequestOptions().placeholder(R.drawable.user_avatar))
            .into(ivUserAvatar)
        tvUserName.text = StringBuilder().append(userHolder.userFirstName).append(" ")
            .append(userHolder.userLastName).toString()
        // The save button runs the same trimmed, typed-password check as the keyboard action.
        ivSecuritySave.setOnClickListener {
            presenter.securityCheck(etSecurityPassword.text.trim().toString(), false)
        }
    }

    override fun intentToClinicalRecords() {
        // Finishing here keeps the password screen out of the back stack behind the records.
        startActivity(ClinicalRecordsActivity.newIntent(this))
        finish()
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        // The safe call skips the update when the progress view is not present in the layout.
        progress?.setVisibility(if (isShow) View.VISIBLE else View.GONE)
    }

    override fun captureAnalyticsEvents(calledAfterSecurityChecked: Boolean) {
        val bundle = Bundle()
        // The flag picks both the event name and its marker key: true logs a security-based
        // access, false logs a password entry.
        if (calledAfterSecurityChecked) {
            bundle.putString("is_accessed", "yes")
            mAnalytics?.captureEvent("access_clinical_records_using_security", bundle)

        } else {
            bundle.putString("is_entered", "yes")
            mAnalytics?.captureEvent("access_clinical_records_with_password", bundle)
        }
    }

    override fun getLayoutResId() = R.layout.activity_security_check

    override fun internetNotAvailable() {
        // All error and message callbacks show a snackbar anchored on the root layout.
        rlSecurityCheck.setSnackBar(string_(R.string.error_network))
    }

    override fun internalServer() {
        rlSecurityCheck.setSnackBar(string_(R.string.error_internal_server))
    }

    override fun displayMessage(message: String) {
        rlSecurityCheck.setSnackBar(message)
    }

    override fun mandatoryDetailsEmpty() {
        rlSecurityCheck.setSnackBar(string_(R.string.error_mandatory_details_empty))
    }

    override fun getContext(): Context = this
}
