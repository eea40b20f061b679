/*
 * Sets up the help screen's two entries and greets the patient by first name once the presenter's
 * profile load succeeds. The presenter gets this view before getUserProfile runs. Its disposables
 * hold both the click subscriptions and the request, so onDestroy releases them together. The chat
 * can open by itself at start when the launching intent asks for it, but only on a first creation.
 */
package com.dalredex.patient.ui.records.help

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setCustomClickListener
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.faq.faqcategory.FaqCategoryActivity
import com.dalredex.patient.ui.profile.model.UserProfile
import com.freshchat.consumer.sdk.Freshchat
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_help.*

/**
 * Help hub: the FAQs (FaqCategoryActivity) and the live support chat. Opened from the profile hub,
 * and from a support deep link with openChat = true, which goes straight into the chat.
 */
class HelpActivity : BaseActivity(), HelpPresenter.View {

    @Inject
    lateinit var presenter: HelpPresenter

    // Null once finishing, which the presenter's error handler checks before touching the screen.
    override val context: Context?
        get() = if (isFinishing) null else this

    override fun getLayoutResId(): Int = R.layout.activity_help

    // Only a lost connection is reported.
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        if (!isInternetConnected) {
            internetNotAvailable()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        // Must come before getUserProfile below, which starts by reading the view's context.
        presenter.injectView(this)
        tvTitle.gone()
        statusBarColor(Color.WHITE)

        tvFaq.setCustomClickListener(presenter.disposables) {
            startActivity(FaqCategoryActivity.newIntent(this))
        }
        tvChatWithUs.setCustomClickListener(presenter.disposables) {
            openChat()
        }

        presenter.getUserProfile()
        // Opened from the support deep link: the chat is what was asked for.
        if (savedInstanceState == null && intent.getBooleanExtra(KEY_OPEN_CHAT, false)) {
            // The savedInstanceState check keeps a rotation or restore from opening the chat a
            // second time.
            openChat()
        }
    }

    private fun openChat() {
        // Opens Freshchat's conversation screen on top of this one.
        Freshchat.showConversations(this)
    }

    override fun populateUserProfile(userProfile: UserProfile) {
        // A null or blank first name keeps the layout's default greeting; otherwise the name is
        // capitalized, so "jane" becomes "Jane".
        userProfile.firstName?.takeIf { it.isNotBlank() }?.let {
            tvHelloUser.text = getString(R.string.text_hello_user, it.capitalize())
        }
    }

    override fun internetNotAvailable() {
        llHelp.setSnackBar(string_(R.string.error_network))
    }

    override fun internalServer() {
        llHelp.setSnackBar(string_(R.string.error_internal_server))
    }

    override fun displayMessage(message: String?) {
        // A null server message shows nothing.
        message?.let { llHelp.setSnackBar(it) }
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the profile request and the click subscriptions together.
        presenter.safeDispose()
    }

    companion object {
        private const val KEY_OPEN_CHAT = "KeyOpenChat"

        /**
         * With openChat true, onCreate opens the chat straight away.
         */
        fun newIntent(context: Context, openChat: Boolean): Intent {
            return Intent(context, HelpActivity::class.java)
                .putExtra("KEY_BACK_ENABLE", true)
                .putExtra(KEY_OPEN_CHAT, openChat)
        }
    }
}
