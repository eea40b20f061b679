/*
 * Screen where the user enters a membership code, acting as the view that MembershipPresenter
 * reports back to. onCreate applies a saved theme, injects dependencies and attaches itself to the
 * presenter. It then lays out the screen for the caller: a sign-up flow with a skip button, or a
 * card-style form elsewhere. The add-code button sends the visible field's text to
 * presenter.addMembership. The presenter answers through the snackbar, toast and loading
 * callbacks, and on success the screen either moves to HomeActivity (sign-up) or finishes. The
 * click subscription lives in presenter.disposables, which onDestroy releases.
 */
package com.dalredex.patient.ui.membershipcode.addmembershipcode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.auth.patternsecurity.PatternSecurityHelper
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.membershipcode.MembershipPresenter
import com.dalredex.patient.ui.membershipcode.model.MembershipData
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class AddMemberCodeActivity : BaseActivity(), MembershipPresenter.View {

    /**
     * Only "CalledFromSignUp" and "IsFromPayment" are checked. Null or any other value gets the
     * default layout.
     */
    private var calledFrom: String? = null
    private var patternHelper: PatternSecurityHelper? = null

    companion object {
        private const val KEY_CALLED_FROM = "KEY_CALLED_FROM"
        private const val KEY_EMAIL = "Email"

        /**
         * Both extras default to null, and KEY_BACK_ENABLE is always set to true.
         */
        fun newIntent(
            context: Context,
            calledFrom: String? = null,
            email: String? = null
        ): Intent {
            return Intent(context, AddMemberCodeActivity::class.java).apply {
                putExtra("KEY_BACK_ENABLE", true)
                putExtra(KEY_CALLED_FROM, calledFrom)
                putExtra(KEY_EMAIL, email)
            }
        }
    }

    @Inject
    lateinit var presenter: MembershipPresenter

    @Inject
    lateinit var userHolder: UserHolder

    /**
     * Holds the latest value passed to handleInternetAccess and is true until the first call.
     */
    private var internetConnected: Boolean = true
    private var email: String = ""

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        internetConnected = isInternetConnected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val themePreferenceSharedPreferences =
            getSharedPreferences("themePreferenceFile", Context.MODE_PRIVATE)
        val themeResId = themePreferenceSharedPreferences.getInt("themeResId", -1)

        // -1 is the marker for no saved theme. The theme is applied before super.onCreate and
        // before any views are looked up.
        if (themeResId != -1)
            setTheme(themeResId)

        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        // Injection must come first because presenter is lateinit and has no value until then.
        presenter.injectView(this)

        findViewById<TextView>(R.id.tvTitle).gone()
        calledFrom = intent.getStringExtra(KEY_CALLED_FROM)
        // email is only replaced when the extra holds one (newIntent puts null when it has none).
        // Otherwise it stays "".
        intent.getStringExtra(KEY_EMAIL)?.let { email = it }

        patternHelper = PatternSecurityHelper(this)

        // Sign-up gets a white toolbar and status bar, the skip button and the sign-up code block.
        // Every other caller gets grey styling and the membership card, and a payment caller also
        // sees the title logo and cancel text.
        when (calledFrom) {
            "CalledFromSignUp" -> {
                findViewById<Toolbar>(R.id.toolbar).backgroundTintList =
                    ResourcesCompat.getColorStateList(resources, R.color.white, null)
                statusBarColor(this, ResourcesCompat.getColor(resources, R.color.white, null));
                findViewById<Button>(R.id.btnSkipForNow).visible()
                findViewById<CardView>(R.id.cvMembershipCard).gone()
                findViewById<LinearLayout>(R.id.llSignUpCode).visible()
            }
            else -> {
                findViewById<Toolbar>(R.id.toolbar).backgroundTintList =
                    ResourcesCompat.getColorStateList(resources, R.color.bg_light_grey, null)
                statusBarColor(this, ResourcesCompat.getColor(resources, R.color.bg_light_grey, null));
                findViewById<RelativeLayout>(R.id.rlMemberCode).background =
                    ResourcesCompat.getDrawable(resources, R.color.bg_light_grey, null)
                findViewById<Button>(R.id.btnSkipForNow).gone()
                findViewById<CardView>(R.id.cvMembershipCard).visible()
                findViewById<LinearLayout>(R.id.llSignUpCode).gone()

                if (calledFrom == "IsFromPayment") {
                    findViewById<ImageView>(R.id.ivLogoInTitle).visible()
                    findViewById<TextView>(R.id.tvCancel).visible()
                }
            }
        }
        handleViewClicks()
    }

    override fun internetNotAvailable() {

    }

    override fun getLayoutResId() = R.layout.activity_add_member_code

    override fun getContext(): Context = this

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                // Up only goes home in the sign-up flow, using clear-task flags.
                // super.onOptionsItemSelected still runs for every item.
                when (calledFrom) {
                    "CalledFromSignUp" -> {
                        intentToHomePage()
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // safeDispose also ends the click subscription that handleViewClicks added to
        // presenter.disposables.
        presenter.safeDispose()
    }

    private fun handleViewClicks() {
        // throttleFirst passes the first click and drops any further clicks within the next 1000
        // ms, so a double tap sends a single addMembership call.
        RxView.clicks(findViewById<Button>(R.id.btnAddCode))
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .subscribe {
                hideKeyboard(this, currentFocus)
                // The field that is read follows the same calledFrom check as onCreate, so the
                // text comes from the sign-up input only in the sign-up flow.
                if (calledFrom == "CalledFromSignUp")
                    presenter.addMembership(findViewById<EditText>(R.id.etMembercodeWtBorder).text.toString())
                else
                    presenter.addMembership(findViewById<EditText>(R.id.etMembercode).text.toString())
            }
            .addTo(presenter.disposables)

        findViewById<Button>(R.id.btnSkipForNow).setOnClickListener {
            // Skipping only acts in the sign-up flow, the only case where the button is shown.
            // Unlike intentToHomePage, it starts home without clearing the task.
            when (calledFrom) {
                "CalledFromSignUp" -> {
                    startActivity(HomeActivity.newIntent(this))
                    finish()
                }
            }
        }

        // A null or blank token counts as logged out, so no password notice is shown.
        val isLoggedIn = userHolder.token?.isNotBlank() == true
        if (isLoggedIn) {
            // The flag is cleared before the toast is shown, so the notice appears only while
            // isShowToastOneTimeHome is true. daysLeftForCurrentPassword fills the placeholder in
            // the message format.
            if (userHolder.passwordExpiryDue && userHolder.isShowToastOneTimeHome) {
                userHolder.isShowToastOneTimeHome = false
                val text = String.format(
                    resources.getString(R.string.password_expired_messages),
                    userHolder.daysLeftForCurrentPassword
                )
                charToast(this, text)
            }
        }
    }

    private fun intentToHomePage() {
        startActivity(HomeActivity.newIntent(this).apply {
            // NEW_TASK together with CLEAR_TASK removes the activities already in the task, so
            // Back from home does not return to this screen.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or
                    Intent.FLAG_ACTIVITY_NEW_TASK
        })
        finish()
    }

    override fun internalServer() {
        setSnackBar(findViewById<RelativeLayout>(R.id.rlMemberCode), string_(this, R.string.error_internal_server))
    }

    /**
     * A null message is ignored and shows no snackbar.
     */
    override fun displayMessage(message: String?) {
        message?.let {
            setSnackBar(findViewById<RelativeLayout>(R.id.rlMemberCode), it)
        }
    }

    override fun codeEmpty() {
        setSnackBar(findViewById<RelativeLayout>(R.id.rlMemberCode), string_(this, R.string.text_please_enter_code))
    }

    /**
     * The toast needs a non-null message, but the navigation below runs either way.
     */
    override fun displaySuccessMessage(message: String?) {
        message?.let {
            charToast(this, it)

        }
        when (calledFrom) {
            "CalledFromSignUp" -> {
                startActivity(HomeActivity.newIntent(this))
                finish()
            }
            else -> {
                finish()
            }
        }
    }

    /**
     * The card-list callbacks from the presenter have no effect on this screen.
     */
    override fun populateCards(cardsObject: List<MembershipData>) {

    }

    override fun showMembershipCardNotFoundError(isShow: Boolean) {

    }

    override fun showLoadingIndicator(isShow: Boolean) {
        // Shows the progress view while a request runs and removes it from the layout otherwise.
        findViewById<LinearLayout>(R.id.progress).visibility = if (isShow) View.VISIBLE else View.GONE
    }
}
