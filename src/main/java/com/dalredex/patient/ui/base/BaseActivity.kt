/*
 * Base activity that screens extend to get a shared toolbar, a bottom tab bar with badge counts, a
 * status banner, connectivity callbacks and a live notification-count socket. onCreate inflates
 * the subclass layout, injects dependencies, then wires the toolbar, the tabs and the banner from
 * views the layout may or may not contain, and opens an ActionCable subscription whose messages
 * update the unread counts in UserHolder and the tab badges. Lifecycle callbacks pair up:
 * connectivity polling runs from onResume to onPause, the socket connects in onCreate and
 * onRestart and disconnects in onStop and onDestroy. Subclasses supply the layout, the selected
 * tab and the reaction to connectivity changes.
 */
package com.dalredex.patient.ui.base

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter
import com.dalredex.patient.AppApplication
import com.dalredex.patient.BuildConfig
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.getPrefInstance
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.auth.patternsecurity.PatternSecurityHelper
import com.dalredex.patient.ui.auth.signin.SigninActivity
import com.dalredex.patient.ui.call.incomingcall.IncomingCallActivity
import com.dalredex.patient.ui.helper.AccountUtil
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.notification.model.NotificationResponse
import com.dalredex.patient.ui.welcome.WelcomeActivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.google.gson.Gson
import com.hosopy.actioncable.ActionCable
import com.hosopy.actioncable.Channel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.URI

import javax.inject.Inject

import timber.log.Timber

abstract class BaseActivity : AppCompatActivity(),SharedPreferences.OnSharedPreferenceChangeListener {
    @Inject
    lateinit var baseUserHolder: UserHolder
    /**
     * Built once per activity from the preference instance that getPrefInstance returns for this
     * key.
     */
    var appCommonResponseHolder  = AppCommonResponseHolder(AppApplication.instance.getPrefInstance("ALLDAYDR_ACTION_INSTRUCTION"))
    /**
     * JvmName gives this getter a distinct JVM name, so it does not clash with the getter Kotlin
     * already generates for the property above.
     */
    @JvmName("appCommonResponseHolderOf") fun getAppCommonResponseHolder() = appCommonResponseHolder



    /**
     * Assigned only when the layout has a bottomNavigationTab view, so code that uses it must
     * first check isInitialized.
     */
    lateinit var bottomNavigationView: AHBottomNavigation
    private lateinit var sharedPreferences: SharedPreferences
    private var navigator: BaseNavigator? = null
    private var actionBarToolbar: Toolbar? = null
    private var isBackEnable: Boolean = false
    private var isCloseEnable: Boolean = false
    private var internetDisposable: Disposable? = null
    /**
     * Time in milliseconds of the last back press on the home screen, used for the double-press
     * exit.
     */
    private var backPressed: Long = 0
    /**
     * Both consumers are built from the same URL when the activity is constructed; only consumer
     * gets a channel subscription in this class.
     */
    private val consumer = ActionCable.createConsumer(URI(BuildConfig.ACTION_URL))
    private val chatConsumer = ActionCable.createConsumer(URI(BuildConfig.ACTION_URL))
    private val disposable = CompositeDisposable()

    protected abstract fun getLayoutResId(): Int


    /**
     * The order matters: the layout must be set before any findViewById call, and the back and
     * close flags must be read before getActionBarToolbar, which uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        (application as AppApplication).component.inject(this)
        overridePendingTransition(0, 0)

        // Listening to the default preferences lets the banner refresh whenever a preference
        // changes; onDestroy unregisters the listener.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this).also {
            it.registerOnSharedPreferenceChangeListener(this)
        }

        isBackEnable = intent != null && intent.getBooleanExtra("KEY_BACK_ENABLE", false)
        isCloseEnable = intent != null && intent.getBooleanExtra("KEY_CLOSE_ENABLE", false)
        navigator = BaseNavigator(this)
        getActionBarToolbar()
        setBottomNavigation()
        setVerifiedVisibility()

        // Dark status bar icons
        this.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        handleNotification()
    }

    /**
     * Releases the preference listener, any Rx subscriptions held in disposable and both socket
     * connections.
     */
    override fun onDestroy() {
        super.onDestroy()
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        disposable.dispose()
        disconnectConsumer()
    }

    private fun disconnectConsumer(){
        consumer.disconnect()
        chatConsumer.disconnect()
    }

    /**
     * Any key triggers a refresh, because the banner state is rebuilt from scratch each time.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        setVerifiedVisibility()
    }

    /**
     * The banner is optional in layouts; when present, an ongoing video call takes priority over
     * the rejected-user message, and with neither it is hidden.
     */
    private fun setVerifiedVisibility() {
        findViewById<TextView>(R.id.unverifiedView)?.run {
            when {
                IncomingCallActivity.isVideoCallOnGoing -> {
                    visible()
                    text = this@BaseActivity.string_(R.string.text_tap_to_return_call)
                    setBackgroundColor(this@BaseActivity.color_(R.color.green))
                    setOnClickListener {
                        val intent = Intent(this@BaseActivity, IncomingCallActivity::class.java)
                        // REORDER_TO_FRONT brings the existing call screen forward instead of
                        // starting a new one, and this activity then finishes.
                        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        startActivity(intent)
                        finish()
                    }
                }
                VerifiedUser.doesUserRejected(this@BaseActivity) -> {
                    visible()
                    text = this@BaseActivity.string_(R.string.rejected_message)
                    setBackgroundColor(this@BaseActivity.color_(R.color.dark_red))
                }
                else -> {
                    gone()
                }
            }
        }
    }

    /**
     * Connectivity is polled only while the activity is in the foreground; onPause stops it.
     */
    override fun onResume() {
        super.onResume()
        handleInternetConnectivity()
    }
    override fun onPause() {
        super.onPause()
        safeInternetDispose()
    }
    /**
     * Called on the main thread with each connectivity result from the polling in
     * handleInternetConnectivity.
     */
    protected abstract fun handleInternetAccess(isInternetConnected: Boolean)

    /**
     * The home item is the back or close arrow set up in getActionBarToolbar; either one finishes
     * the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Returns null and skips all setup when the layout has no toolbar. The arrow depends on the
     * intent flags: back wins over close, and with neither the up button is hidden. The title is
     * EXTRA_TITLE when the intent carries it, else the activity label.
     */
    fun getActionBarToolbar(): Toolbar? {
        actionBarToolbar = findViewById<View>(R.id.toolbar) as Toolbar?
        if (actionBarToolbar == null) {
            return actionBarToolbar
        }
        setSupportActionBar(actionBarToolbar)
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false)
            if (isBackEnable) {
                supportActionBar.setDisplayHomeAsUpEnabled(true)
                supportActionBar.setHomeAsUpIndicator(R.drawable.ic_path_back)
            } else if (isCloseEnable) {
                supportActionBar.setDisplayHomeAsUpEnabled(true)
                supportActionBar.setHomeAsUpIndicator(R.drawable.close_white)
            } else {
                supportActionBar.setDisplayHomeAsUpEnabled(false)
            }
        }

        var title: CharSequence = getActivityLabel()

        if (intent.hasExtra(Intent.EXTRA_TITLE)) {
            title = intent.getStringExtra(Intent.EXTRA_TITLE)!!
        }
        if (findViewById<TextView>(R.id.tvTitle) != null) {
            findViewById<TextView>(R.id.tvTitle).text = title
        }
        // tvCancel restarts the home screen in a fresh task, clearing every activity above it.
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            startActivity(HomeActivity.newIntent(this).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        return actionBarToolbar
    }

    /**
     * Subclasses override this to mark their own tab as selected; the default -1 leaves no tab
     * matching.
     */
    protected open fun getSelfTabItem() = ITEM_INVALID

    /**
     * Lets a subclass rebuild the tab bar with a different selected tab after onCreate.
     */
    fun setBottomNavigationTab(selfTab: Int) {
        setBottomNavigation(selfTab)
    }

    /**
     * A null tab falls back to getSelfTabItem. The bar is rebuilt from the menu resource each
     * call, so the tab positions follow the menu item order.
     */
    private fun setBottomNavigation(tab: Int? = null) {
        val selfTab = tab ?: getSelfTabItem()
        val navigationView = findViewById<AHBottomNavigation>(R.id.bottomNavigationTab)
        if (null != navigationView) {
            bottomNavigationView = navigationView
            val adapter = AHBottomNavigationAdapter(this, R.menu.menu_bottom_navigation_items)
            adapter.setupWithBottomNavigation(bottomNavigationView)

            bottomNavigationView.apply {
                isTranslucentNavigationEnabled = true
                isBehaviorTranslationEnabled = false
                currentItem = selfTab
                setForceTint(true)
                setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW)
                accentColor = Color.parseColor("#018ce7")
                inactiveColor = Color.parseColor("#757575")
                setTitleTypeface(Typeface.createFromAsset(assets, "fonts/poppins_regular.ttf"))
                setDefaultBackgroundResource(R.color.white)
                setNotificationBackgroundColor(this@BaseActivity.color_(R.color.skyblue))
            }

            bottomNavigationView.setOnTabSelectedListener(object :
                AHBottomNavigation.OnTabSelectedListener {
                // Positions are compared with the companion constants, so the constants must match
                // the menu order; for example tapping the fourth item gives position 3 and opens
                // notifications.
                override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
                    // Handle Navigation
                    when (position) {
                        TAB_POSITION_HOME -> {
                            navigator?.navigateToHome()

                        }
                        TAB_POSITION_MY_PROFILE -> navigator?.navigateToProfile()
                        TAB_SESSION -> navigator?.navigateToMyAppointment()
                        TAB_POSITION_INBOX -> navigator?.navigateToInbox()
                        TAB_POSITION_NOTIFICATION -> navigator?.navigateToNotification()
                    }
                    // Returning true accepts the selection.
                    return true
                }
            }
            )
        }
    }

    private fun newTabView(icon: Int): View {
        val tabView = View.inflate(this, R.layout.tab_header_icon, null)
        val headerIcon = ContextCompat.getDrawable(this, icon)
        val adviceTabIconImageView = tabView.findViewById<View>(R.id.tabIcon) as ImageView
        adviceTabIconImageView.setImageDrawable(headerIcon)
        return tabView
    }

    /**
     * Reads the label declared for this activity in the manifest; if the lookup throws, the app
     * name is used.
     */
    private fun getActivityLabel(): CharSequence {
        return try {
            packageManager.getActivityInfo(
                componentName,
                PackageManager.GET_META_DATA
            ).loadLabel(packageManager).toString()
        } catch (e: Exception) {
            e.printStackTrace()
            this.string_(R.string.app_name)
        }
    }

    /**
     * Replaces whatever is in the container without a back stack entry, optionally sliding the new
     * fragment in from the right.
     */
    fun replaceFragmentNoBackStack(
        containerViewId: Int,
        fragment: Fragment,
        fragmentTag: String,
        isTransitAnim: Boolean
    ) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager
            .beginTransaction()
        if (isTransitAnim)
            fragmentTransaction.setCustomAnimations(
                R.anim.enter_right_to_left,
                R.anim.exit_right_to_left
            )
        fragmentTransaction.replace(containerViewId, fragment, fragmentTag)
            .disallowAddToBackStack()
            .commit()
    }

    /**
     * Same replace as above with no animation, and it also adds no back stack entry.
     */
    fun replaceFragment(
        containerViewId: Int,
        fragment: Fragment,
        fragmentTag: String
    ) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager
            .beginTransaction()
        fragmentTransaction.replace(containerViewId, fragment, fragmentTag)
            .commit()
    }

    /**
     * Drops the fragments of type T that the system restored, for a screen that adds its tab
     * fragments again when it is recreated.
     */
    inline fun <reified T : Fragment> removeRestoredFragments(savedInstanceState: Bundle?) {
        // A null bundle means a fresh start, so there is nothing restored to drop.
        if (savedInstanceState == null) return
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.filterIsInstance<T>().forEach { transaction.remove(it) }
        // commitNow applies the removal at once, so the restored fragments are gone before the
        // caller adds new ones.
        transaction.commitNow()
    }

    private fun handleInternetConnectivity() {
        internetDisposable = ReactiveNetwork.observeInternetConnectivity(
            5000,
            "www.google.com",
            80,
            2000
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { isConnected -> handleInternetAccess(isConnected) }
    }

    private fun safeInternetDispose() {
        if (null != internetDisposable)
            internetDisposable?.dispose()
    }

    /**
     * Acts only when AccountUtil reports the pattern as shown for this email: it removes the
     * stored credentials and resets the pattern state to init.
     */
    fun clearPatternSecurity(email: String) {
        if (AccountUtil.needShowPatternOrSetup(this, email) == "show_pattern") {
            AccountUtil.removeUserCredentialsFromAccounts(this, email)
            PatternSecurityHelper.setPatternSecurity(this,email,"init")
        }
    }

    /**
     * Uses the application context, so NEW_TASK is needed; CLEAR_TASK drops every existing
     * activity, and the extras tell the next screen why and for which email the user was logged
     * out.
     */
    fun navigateToWelcome(email: String, message: String?) {
        val intent =
            Intent(AppApplication.instance.applicationContext, WelcomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("LogoutReason", true)
        intent.putExtra("LogoutEmail", email)
        AppApplication.instance.startActivity(intent)

    }

    fun navigateToLogin(email: String, message: String?) {
        val intent =
           Intent(AppApplication.instance.applicationContext, SigninActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("LogoutReason", true)
        intent.putExtra("LogoutEmail", email)
        AppApplication.instance.startActivity(intent)

    }

    /**
     * The socket stays closed while the activity is not visible; onRestart reconnects only
     * consumer.
     */
    override fun onStop() {
        super.onStop()
        disconnectConsumer()
    }

    override fun onRestart() {
        super.onRestart()
        consumer.connect()
    }

    /**
     * On the home layout, back exits only when pressed twice within 2000 ms. With backPressed at
     * 10000, a press at 11500 gives 12000 > 11500 and exits; a press at 12500 shows the toast
     * instead and becomes the new reference.
     */
    override fun onBackPressed() {
        if (checkScreenForExit()) {
            if (backPressed + 2000 > System.currentTimeMillis()) {
                super.onBackPressed()
            } else
                Toast.makeText(this, this.string_(R.string.text_press_back), Toast.LENGTH_LONG).show()
            backPressed = System.currentTimeMillis()
        } else {
            // Screens that checkScreenForExit sends home also reach this call, so they finish
            // after starting home.
            super.onBackPressed()
        }
    }

    /**
     * Subscribes to the notification counter channel, using the current auth token from
     * tokenHolder, and connects the consumer.
     */
    private fun handleNotification() {
        val ch1 = Channel("PatientNotificationCounterChannel")
        ch1.addParam("auth_token", AppApplication.tokenHolder.token)
        val subscription1 = consumer.subscriptions.create(ch1)
        subscription1.onConnected {
            Timber.d("cableDebug onConnected")
        }.onRejected {
            Timber.d("cableDebug onRejected")
        }.onReceived {
            Timber.d("cableDebug onReceived: $it")
            val notificationResponse = Gson().fromJson(it, NotificationResponse::class.java)
            // Only messages with code 700 update the counts; others are logged and ignored.
            if (notificationResponse.code == 700) {
                // Both the UserHolder counts and the badge views are updated on the main thread;
                // the badges change only when this layout has a tab bar.
                runOnUiThread {
                    baseUserHolder.chatCount = notificationResponse.chatCount
                    baseUserHolder.notiCount = notificationResponse.count
                    if (this::bottomNavigationView.isInitialized) {
                        setCounter()
                        setChatCounter()
                    }
                }
            }


        }.onDisconnected {
            Timber.d("cableDebug onDisconnected")
        }.onFailed {
            Timber.d("cableDebug onFailed: ${it.message}")
            it.printStackTrace()
        }
        consumer.connect()
    }

    /**
     * A count of zero sets an empty string on the notification tab instead of a 0; any other value
     * is shown as its number.
     */
    fun setCounter() {
        if (baseUserHolder.notiCount == 0)
            bottomNavigationView.setNotification("", TAB_POSITION_NOTIFICATION)
        else
            bottomNavigationView.setNotification("${baseUserHolder.notiCount}", TAB_POSITION_NOTIFICATION)
    }

    /**
     * Same rule as setCounter, applied to the inbox tab with the chat count.
     */
    fun setChatCounter() {
        if (baseUserHolder.chatCount == 0)
            bottomNavigationView.setNotification("", TAB_POSITION_INBOX)
        else
            bottomNavigationView.setNotification("${baseUserHolder.chatCount}", TAB_POSITION_INBOX)
    }

    /**
     * Only the home layout uses the double-press exit. The listed layouts return false but first
     * start home, so back from them goes to home; every other layout gets plain back handling.
     */
    private fun checkScreenForExit(): Boolean = if (getLayoutResId() == R.layout.activity_home) {
        true
    } else if (getLayoutResId() == R.layout.activity_in_app_notification ||
        getLayoutResId() == R.layout.activity_show_qr_code || getLayoutResId() == R.layout.activity_my_health ||
        getLayoutResId() == R.layout.activity_inbox || getLayoutResId() == R.layout.activity_records ||
        getLayoutResId() == R.layout.activity_my_sessions) {
        navigator?.navigateToHome()
        false
    } else {
        false
    }

    /**
     * Tab positions follow the bottom menu order: home 0, sessions 1, inbox 2, notifications 3,
     * profile 4.
     */
    companion object {
        const val TAB_POSITION_HOME = 0
        const val TAB_POSITION_MY_PROFILE = 4
        const val TAB_SESSION = 1
        const val TAB_POSITION_INBOX = 2
        const val TAB_POSITION_NOTIFICATION = 3

        /**
         * Default for getSelfTabItem; it matches none of the tab positions.
         */
        const val ITEM_INVALID = -1

    }
}
