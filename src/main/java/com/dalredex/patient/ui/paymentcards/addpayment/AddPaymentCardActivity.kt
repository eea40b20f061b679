/*
 * Hosts the screen where a patient adds a payment card, picks a corporate plan and, when the card
 * needs it, finishes a 3-D Secure check in a separate web view. The save button collects the form
 * fields and hands them to the injected presenter, which replies through the View callbacks here
 * with snack bar errors, a success dialog or a request to open the 3DS page. Before that page
 * opens, an ActionCable subscription is made on the shared consumer, and its pushed result code
 * decides how the activity closes. Every close path this activity sets returns REFRESH_CARDS with
 * isRefresh set to true, so the caller reloads its card list. The consumer is built with the
 * activity instance and is disconnected in onDestroy.
 */
package com.dalredex.patient.ui.paymentcards.addpayment

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.auth.patternsecurity.PatternSecurityHelper
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.call.model.SessionResponse
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.hosopy.actioncable.ActionCable
import com.hosopy.actioncable.ActionCableException
import com.hosopy.actioncable.Channel
import com.hosopy.actioncable.Subscription
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.rxkotlin.addTo

import java.net.URI
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import timber.log.Timber

/**
 * Acts as the presenter's View, so most of the overrides below are callbacks that the presenter
 * triggers after it checks or submits a card.
 */
class AddPaymentCardActivity : BaseActivity(), AddPaymentCardPresenter.View {

    override fun getLayoutResId(): Int {
        return R.layout.activity_add_card
    }

    /* * Companion object for start Activity for result * */
    companion object {
       /**
        * Used as the result code, not a request code, on every setResult call in this activity.
        */
       const  val REFRESH_CARDS = 165
       /**
        * Request code for the 3DS activity, and the same value is passed to finishActivity to
        * close that page once the channel reports a result.
        */
       const  val WEBSECURITY = 201
        const val PAYMENTSUCCESS = "PaymentSuccess"
        const val USER_EMAIL = "userEmail"
        const val isRefresh = "isRefresh"
        /**
         * Extra key that is filled only when the channel reports code 817, and it carries the
         * server's message.
         */
        const val FAILED_MESSAGE = "failedMessage"

        /**
         * Email defaults to an empty string, so an intent built here always has the USER_EMAIL
         * extra. The CalledFrom values compared later are "IsFromPayment" in onCreate and
         * "FromBranch" in successCardSaved.
         */
        fun newIntent(context: Context, enableClose: Boolean = true, calledFrom: String? = null, Email: String = ""): Intent {
            val intent = Intent(context, AddPaymentCardActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", enableClose) //flag to display back arrow
            intent.putExtra("CalledFrom", calledFrom)
            intent.putExtra(USER_EMAIL, Email)
            return intent
        }
    }

    /* private variables ad instances */
    private var calledFrom: String?=null
    @Inject
    lateinit var presenter: AddPaymentCardPresenter
    @Inject
    lateinit var userHolder: UserHolder
    private var internetConnected: Boolean = true

    private val uri = URI(com.dalredex.patient.BuildConfig.ACTION_URL)
    /**
     * Created when the activity object is constructed, before onCreate runs. Each call to
     * initAddCardChannel reuses this one consumer.
     */
    val consumer = ActionCable.createConsumer(uri) // ActionCable consumer for the add-card response channel
    /**
     * Kept so the next initAddCardChannel call can remove this subscription before it adds a new
     * one.
     */
    private var addCardSubscription: Subscription? = null
    private var userEmail:String = ""

    /*
     * Internet access state reported by the base activity.
     * */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        // Read only when save is clicked. It stays true until the base activity reports otherwise.
        this.internetConnected = isInternetConnected
    }
    /**
     * -1 means that no corporate tile has been chosen. The tile clicks set it to 64, 66 or 65, and
     * the payment flow copies it from the stored booking data. It is passed to the presenter
     * unchanged.
     */
    private var corporateSelected: Int = -1

    /**
     * Set to false only on the "IsFromPayment" path, and sent with every save request.
     */
    private var isCorporateCondition: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {

        // The saved theme is applied before super.onCreate so that it takes effect before any
        // views are inflated. The -1 default leaves the manifest theme in place.
        val sharedPreferences = this.getSharedPreferences(
                "themePreferenceFile", Context.MODE_PRIVATE)
        // Use -1 as default value, this way we know that the value wasn't found
        val themeResId = sharedPreferences.getInt("themeResId", -1)
        if (themeResId != -1) {
            setTheme(themeResId)
        }

        super.onCreate(savedInstanceState)
        /* * Perform Dependency Injections */
        (application as AppApplication).component.inject(this)
        val toolbar = findViewById<View>(R.id.tvTitle) as TextView
        toolbar.gone()
        findViewById<Toolbar>(R.id.toolbar).setBackgroundTintList(resources.getColorStateList(R.color.white))
        statusBarColor(this, resources.getColor(R.color.white))
        calledFrom = intent.getStringExtra("CalledFrom")

        // In the payment flow the corporate choice is already fixed by the booking, so the picker
        // is hidden and the booking's corporateId is used instead.
        if(calledFrom == "IsFromPayment"){
            val bookAppointmentModel = userHolder.getBookAppointmentData()
            findViewById<RadioGroup>(R.id.rgCorporate).gone()
            corporateSelected = bookAppointmentModel.corporateId
            isCorporateCondition = false
            findViewById<ImageView>(R.id.ivLogoInTitle).visible()
            findViewById<TextView>(R.id.tvCancel).visible()
        }

        userEmail = intent.getStringExtra(USER_EMAIL)

        // The view is attached before the click handlers are wired, because the save subscription
        // is added to presenter.disposables and its callbacks go through this view.
        presenter.injectView(this) //POST view Injection POST Object Injections Completed
        handleViewClicks()
        handleView()
    }

    private fun handleView() {
        if ("production".equals("production", true)){
            hideView(findViewById<LinearLayout>(R.id.llCareFirst))
        }
        // When ADD is not allowed, the llAlldayDr tile is taken out of the grid. This matches the
        // click handlers, which toggle radioADD only when it is allowed.
        if (!userHolder.isADDAllowd)
            hideView(findViewById<LinearLayout>(R.id.llAlldayDr))
    }


    /**
     * Disposing the presenter also ends the throttled save-click subscription that was added to
     * its disposables.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.safeDispose()
        consumer.disconnect()
    }

    override val context: Context get() = this


    /**
     * This callback and the error callbacks after it all show a snack bar anchored to rlAddCard,
     * using either a fixed string resource or the text they are given.
     */
    override fun mandatoryDetailsEmpty() {
         setSnackBar(findViewById(R.id.rlAddCard),
            string_(this, R.string.error_mandatory_details_empty))
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        findViewById<LinearLayout>(R.id.progress)?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun internalServer() {
        setSnackBar(findViewById(R.id.rlAddCard),
            string_(this, R.string.error_internal_server))
    }

    override fun invalidCard() {
        setSnackBar(findViewById(R.id.rlAddCard),
            string_(this, R.string.error_invalid_card))
    }

    override fun displayMessage(message: String) {
        setSnackBar(findViewById(R.id.rlAddCard), message)
    }

    override fun displayEmpty(message: Int) {
        setSnackBar(findViewById(R.id.rlAddCard), string_(this, message))
    }

    override fun cardTokenGenerateError() {
        setSnackBar(findViewById(R.id.rlAddCard),
            string_(this, R.string.error_card_token))
    }

    override fun properCardDetailsNotEntered() {
        setSnackBar(findViewById(R.id.rlAddCard),
            string_(this, R.string.error_invalid_card_details))
    }

    override fun monthImproper() {
        setSnackBar(findViewById(R.id.rlAddCard),
            string_(this, R.string.error_month_improper))
    }

    override fun yearImproper() {
        setSnackBar(findViewById(R.id.rlAddCard),
            string_(this, R.string.error_year_improper))
    }

    override fun internetNotAvailable() {
        setSnackBar(findViewById(R.id.rlAddCard),
            string_(this, R.string.error_network))
    }

    /**
     * On the "FromBranch" path the pattern security UI takes over and no result is set here. On
     * every other path a dialog is shown, and its button closes the screen with a refresh result.
     */
    override fun successCardSaved() {
        if (calledFrom == "FromBranch"){
            PatternSecurityHelper(this).showPatternUi(this, userEmail, false, null)
        }else {
            hideKeyboard(this, currentFocus)
            val viewInflated: View = View.inflate(this, R.layout.dialog_payment_added, null)
            val  mDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
            mDialog.setView(viewInflated)

            viewInflated.findViewById<Button>(R.id.btnSubmit)
                .setOnClickListener {
                    val intent=Intent()
                    intent.putExtra(isRefresh, true)
                    setResult(REFRESH_CARDS,intent)
                    finish() //finishing activity
                }

            mDialog.show()
        }
    }


    /*
     * Add listeners and callbacks.
     * Also instantiate other services which we call onCreate Callback
     *
     * */
    private fun handleViewClicks() {

        // The three tiles act as one radio group that is managed by hand: each click checks its
        // own radio button, clears the others it handles and records that corporate ID.
        findViewById<LinearLayout>(R.id.llPriory).setOnClickListener{
            findViewById<RadioButton>(R.id.radioPriory).isChecked = true
            if (userHolder.isADDAllowd)
                findViewById<RadioButton>(R.id.radioADD).isChecked = false
            corporateSelected = 64
        }
        findViewById<LinearLayout>(R.id.llAlldayDr).setOnClickListener{
            findViewById<RadioButton>(R.id.radioPriory).isChecked = false
            if (userHolder.isADDAllowd)
                findViewById<RadioButton>(R.id.radioADD).isChecked = true
            corporateSelected = 66
        }
        findViewById<LinearLayout>(R.id.llCareFirst).setOnClickListener{
            findViewById<RadioButton>(R.id.radioPriory).isChecked = false
            if (userHolder.isADDAllowd)
                findViewById<RadioButton>(R.id.radioADD).isChecked = false
            findViewById<RadioButton>(R.id.radioCareFirst).isChecked = true
            corporateSelected = 65
        }

        // Whatever spacing this watcher puts into the number is stripped out again by the save
        // handler before the number is sent.
        findViewById<EditText>(R.id.etPaymentCardNumber).addTextChangedListener(
            FourDigitCardFormatWatcher()
        )
        findViewById<EditText>(R.id.etExpiryMonth).addTextChangedListener(
            MonthYearCardFormatWatcher(findViewById<EditText>(R.id.etExpiryMonth))
        )

        /* Set button save for save card on text click */
        RxView.clicks(findViewById<Button>(R.id.btnPaymentSave))
            /**
             * Throttle clicks
             */
            .throttleFirst(1000L, TimeUnit.MILLISECONDS)       //subscribe and Reactive method
            .subscribe {
                /** Data from various View sections into below variable  */
                hideKeyboard(this, currentFocus)
                // When the flag is false, no request is made and only the network snack bar is
                // shown.
                if (internetConnected) {
                    // The value is trimmed and then every whitespace character is removed, so
                    // "4111 1111 1111 1111" becomes "4111111111111111".
                    val strCardNumber = findViewById<EditText>(R.id.etPaymentCardNumber).text.trim().toString()
                        .replace("\\s".toRegex(), "")
                    // The expiry field is sent exactly as typed, with any separator the month/year
                    // watcher added. The CVV is sent untrimmed.
                    val strCardNumberMonth = findViewById<EditText>(R.id.etExpiryMonth).text.toString()
                    val strCardCVV = findViewById<EditText>(R.id.etPaymentCVV).text.toString()
                    /**
                     *  If valid  data at we will Make Sure Card details are valid
                     * Service will be tested for exception in card details is improper */
                    presenter.savePaymentCard(strCardNumber, strCardNumberMonth,
                        strCardCVV, findViewById<EditText>(R.id.etPaymentCardName).text.toString(), corporateSelected, isCorporateCondition)

                } else {
                    /*   handle no internet       */
                    setSnackBar(findViewById(R.id.rlAddCard),
                        string_(this, R.string.error_network))

                }
            }.addTo(presenter.disposables)

    }

    /**
     * Compares the view by reference with each direct child of gridLayout and removes the first
     * match. If the view is not a direct child, the grid is left as it is.
     */
    private fun hideView(view: View) {
        val childCount = findViewById<GridLayout>(com.dalredex.patient.R.id.gridLayout).childCount
        for (i in 0 until childCount) {
            if (view == findViewById<GridLayout>(com.dalredex.patient.R.id.gridLayout).getChildAt(i)) {
                findViewById<GridLayout>(com.dalredex.patient.R.id.gridLayout).removeViewAt(i)
                break
            }
        }
    }

    override fun invalidName() {
        super.invalidName()
        setSnackBar(findViewById(R.id.rlAddCard),
            string_(this, R.string.please_enter_valid))

    }


    /**
     * The 3DS page is started for a result with WEBSECURITY, so that the channel callback can
     * close it later through finishActivity.
     */
    override fun open3dswebview(url: String){
        super.open3dswebview(url)
        // The channel is subscribed before the 3DS page opens, so it is already listening when the
        // result is pushed. Each call replaces the previous subscription on the same consumer.
        initAddCardChannel()
        startActivityForResult(
            Webview3DSecurityActivity.newIntent(
                this@AddPaymentCardActivity,
                false,
                calledFrom,
                url
            ),
            WEBSECURITY
        )
    }

    private fun initAddCardChannel() {
        val channel = Channel("ResponseHandlerChannel")
        // The user's auth token is sent as a channel parameter, so the server can link the pushed
        // result to this user.
        channel.addParam("auth_token", userHolder.getToken()) // Auth Token


        // Removing the previous subscription leaves only one set of callbacks to act on a pushed
        // result, even after more than one 3DS attempt.
        addCardSubscription?.let { consumer.subscriptions.remove(it) }
        addCardSubscription = consumer.subscriptions.create(channel)
            .onConnected(object : Subscription.ConnectedCallback {
                override fun call() {
                    Timber.d("cableDebug onConnected")
                    // Called when the subscription has been successfully completed
                }
            })
            .onRejected(object : Subscription.RejectedCallback {
                override fun call() {
                    Timber.d("cableDebug onRejected")
                    // Called when the subscription is rejected by the server
                }
            })
            .onReceived(object : Subscription.ReceivedCallback {
                override fun call(data: JsonElement?) {
                    val session = Gson().fromJson(data, SessionResponse::class.java)
                    Timber.d("cableDebug onReceived:: $session")
                    // Code 816 closes the 3DS page and shows the success dialog, which is posted
                    // to the main looper so that the view and dialog work runs on the UI thread.
                    if (session.code == 816) {
                        finishActivity(WEBSECURITY)
                        Handler(Looper.getMainLooper()).post {
                            hideKeyboard(this@AddPaymentCardActivity, currentFocus)
                            hideKeyboard(this@AddPaymentCardActivity, currentFocus)
                            val viewInflated: View = View.inflate(this@AddPaymentCardActivity,
                                R.layout.dialog_payment_added, null)
                            val  mDialog = AlertDialog.Builder(this@AddPaymentCardActivity, R.style.AlertDialogTheme).create()
                            mDialog.setView(viewInflated)

                            viewInflated.findViewById<Button>(R.id.btnSubmit)
                                .setOnClickListener {
                                    // The socket is closed before the activity finishes, so no
                                    // further pushes reach this screen.
                                    consumer.disconnect()
                                    val intent=Intent()
                                    intent.putExtra(isRefresh, true)
                                    setResult(REFRESH_CARDS,intent)
                                    finish() //finishing activity
                                }

                            // The dialog is skipped if the activity is already finishing, because
                            // showing a window on a finishing activity can fail.
                            if(!isFinishing) mDialog.show()
                        }
                    }else if (session.code == 817){
                        finishActivity(WEBSECURITY)
                        val intent=Intent()
                        intent.putExtra(isRefresh, true)
                        intent.putExtra(FAILED_MESSAGE, session.message)
                        setResult(REFRESH_CARDS,intent)
                        finish() //finishing activity
                    }else{
                        finishActivity(WEBSECURITY)
                        val intent=Intent()
                        intent.putExtra(isRefresh, true)
                        setResult(REFRESH_CARDS,intent)
                        finish() //finishing activity
                    }
                    // Called when the subscription associated with the data message receives information from the server
                }
            })
            .onDisconnected(object : Subscription.DisconnectedCallback {
                override fun call() {
                    Timber.d("cableDebug onDisconnected")
                    // Called when the subscription has been closed
                }
            })
            .onFailed(object : Subscription.FailedCallback {
                // A failure is only logged. No result is set and the 3DS page is not closed from
                // here.
                override fun call(e: ActionCableException) {
                    Timber.d("cableDebug onFailed: ${e.message}")
                    e.printStackTrace()
                    // Called when attempting to subscribe a channel, but the channel could not be found or the user does not have access to it.
                }
            })

        // connect is called on each setup of the shared consumer. Its disconnect happens in
        // onDestroy and from the success dialog's button.
        consumer.connect()
    }
}
