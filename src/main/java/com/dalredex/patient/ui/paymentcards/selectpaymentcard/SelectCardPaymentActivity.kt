/*
 * Collects the payment choice for a session booking by listing membership codes and saved payment
 * cards, keeping a running price, and sending the booking through SelectCardPresenter. The
 * activity is the view for both MembershipPresenter, which fills the membership list, and
 * SelectCardPresenter, which fills the card list and books the session. The two adapters report
 * taps back through the saveCard overloads, which update cardID, memberCode, totalCost and
 * memberPrice. The booking itself lives in userHolder and is reread on resume, so changes made by
 * saveCard or by other screens are picked up. When the presenter asks for 3-D Secure, an
 * ActionCable channel is opened before the web view starts, and the channel's reply decides
 * between the thank-you screen and an error message.
 */
package com.dalredex.patient.ui.paymentcards.selectpaymentcard

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.toTwoDecimalPoints
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.appointment.model.BookAppointment
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.call.model.CallOrderItems
import com.dalredex.patient.ui.call.model.SessionResponse
import com.dalredex.patient.ui.membershipcode.MembershipPresenter
import com.dalredex.patient.ui.membershipcode.addmembershipcode.AddMemberCodeActivity
import com.dalredex.patient.ui.membershipcode.model.MembershipData
import com.dalredex.patient.ui.membershipcode.selectmembership.SelectMembershipCardAdapter
import com.dalredex.patient.ui.paymentcards.addpayment.AddPaymentCardActivity
import com.dalredex.patient.ui.paymentcards.addpayment.Webview3DSecurityActivity
import com.dalredex.patient.ui.paymentcards.model.PaymentCard
import com.dalredex.patient.ui.thankyou.ThankYouActivity
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.hosopy.actioncable.ActionCable
import com.hosopy.actioncable.Channel
import com.hosopy.actioncable.Consumer
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.rxkotlin.addTo
import java.net.URI
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_select_card_payment.*
import timber.log.Timber

/**
 * Implements the views of both presenters and the selection callbacks of both card adapters; the
 * fields below are the shared state those callbacks write and the confirm handler reads.
 */
class SelectCardPaymentActivity : BaseActivity()
    , SelectCardPresenter.View, SelectCardAdapter.CardSaveInterface, MembershipPresenter.View, SelectMembershipCardAdapter.CardSaveInterface {


    @Inject
    lateinit var membershipPresenter: MembershipPresenter

    @Inject
    lateinit var presenter: SelectCardPresenter

    lateinit var mAdapter: SelectCardAdapter
    private lateinit var memberShipAdapter: SelectMembershipCardAdapter
    /**
     * Id of the selected saved card, or null when none is selected; it is cleared whenever the
     * card list is repopulated.
     */
    private var cardID: String? = null
    /**
     * Code of the selected membership; the membership populateCards resets it to null on every
     * reload, after first restoring the plain price.
     */
    private var memberCode: String? = null
    /**
     * Price before any new-card membership fee; it starts from the AMOUNT extra and is recomputed
     * in saveCard(MembershipData).
     */
    private var totalCost: Double = 0.0
    /**
     * Extra fee charged when the selected membership has newCard set; it is added on top of
     * totalCost for the amount to pay.
     */
    private var memberPrice: Double = 0.0
    private lateinit var sessionData: BookAppointment
    /**
     * Remaining uses of the last membership tapped, computed as maxUsageCount minus
     * consultationsUsageCount.
     */
    private var freeSessionsAvail: Int=0
    private var sessionCount: Int=0
    private var sessionPrice: Int=0
    /**
     * Per-session price beyond the free sessions of the last membership tapped; it is only used
     * for the breakdown text.
     */
    private var exceedPrice: Double=0.0

    @Inject
    lateinit var userHolder: UserHolder

    companion object {
        const val SESSION = "Session"
        const val AMOUNT = "Amount"
        const val COUNT = "Count"
        const val IS_SELECT_PAYMENT ="IsFromPayment"
        const val BASEPRICE="BasePrice"
        /**
         * Packs the session label, total, session count and base price under the keys above;
         * onCreate reads them back with a 0 default when the extras are absent.
         */
        fun newIntent(context: Context, session: String, totalAmount: Double, sessionCount:Int, appointmentBasicPrice:Int): Intent {
            val intent = Intent(context, SelectCardPaymentActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            intent.putExtra(SESSION, session)
            intent.putExtra(AMOUNT, totalAmount)
            intent.putExtra(COUNT, sessionCount)
            intent.putExtra(BASEPRICE, appointmentBasicPrice)
            return intent
        }
    }

    /**
     * The consumer is created with the activity but connects only in initAddCardChannel; onDestroy
     * disconnects it either way.
     */
    private val uri = URI(com.dalredex.patient.BuildConfig.ACTION_URL)
    val consumer: Consumer = ActionCable.createConsumer(uri)

    override fun getLayoutResId(): Int {
        return R.layout.activity_select_card_payment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The stored theme is applied before super.onCreate so that it is in force when the layout
        // is inflated.
        if (getSharedPreferences("themePreferenceFile", MODE_PRIVATE).getInt("themeResId", -1) != -1)
            setTheme(getSharedPreferences("themePreferenceFile", MODE_PRIVATE).getInt("themeResId", -1))
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        membershipPresenter.injectView(this)

        ivLogoInTitle.visible()
        tvCancel.visible()
        tvTitle.gone()
        statusBarColor(resources.getColor(R.color.bg_light_grey))
        toolbar.backgroundTintList=resources.getColorStateList(R.color.bg_light_grey)

        // Reads the booking stored in userHolder; every corporate and discount check on this
        // screen goes through this copy.
        this.sessionData = userHolder.bookAppointmentData
        tvBookedSession.text = intent.extras?.getString(SESSION)
        // When the user's corporate is 65 or 64 and the booking's corporate is 65, the amount line
        // is hidden and the heading changes to a membership confirmation.
        if((userHolder.userCorporate==65 || userHolder.userCorporate==64) && sessionData.corporateId==65) {
            tvTotalAmount.visibility=View.GONE
            tvPaymentTitle.text = "Confirm Membership"
        }else{
            tvTotalAmount.visibility=View.VISIBLE
            tvPaymentTitle.text = "Payment"
        }
        this.totalCost = intent.extras?.getDouble(AMOUNT) ?: 0.0
        // setTotalCost reads only totalCost and memberPrice, so it can run before the count and
        // base price are read.
        setTotalCost()
        this.sessionCount = intent.extras?.getInt(COUNT) ?: 0
        this.sessionPrice = intent.extras?.getInt(BASEPRICE) ?: 0

        rvMembershipCards.layoutManager = LinearLayoutManager(this)
        rvSavedPaymentCards.layoutManager = LinearLayoutManager(this)
        // For corporate 66 the whole membership section is hidden.
        if(sessionData.corporateId==66){
            llMemberCodeTitle.gone()
            cvEmptyMembershipCard.gone()
            rvMembershipCards.gone()
        }
        handleViewClicks()

    }

    /**
     * Shows the total row only when there is a new-card fee or a discount code, except in the
     * 65/64 membership case; for example totalCost 30.0 with memberPrice 10.0 gives a pay amount
     * of 40.0 in tvTotalPay.
     */
    private fun setTotalCost(){
        if(memberPrice > 0 || sessionData.discountCode!=null) {
            if((userHolder.userCorporate==65 || userHolder.userCorporate==64) && sessionData.corporateId==65){
                rlTotalView.gone()
            }else{
                rlTotalView.visible()
            }
        } else
            rlTotalView.gone()

        tvTotalAmount.text = "£${totalCost.toTwoDecimalPoints()}"
        tvTotalPay.text = "£${(totalCost + memberPrice).toTwoDecimalPoints()}"
    }

    /**
     * Both lists are fetched here rather than in onCreate, so cards or codes added in
     * AddMemberCodeActivity or AddPaymentCardActivity appear on return.
     */
    override fun onResume() {
        super.onResume()
        sessionData = userHolder.bookAppointmentData
        membershipPresenter.getMembershipList(sessionData.corporateId)
        // Saved cards are requested only for corporate 64 or 66.
        if(sessionData.corporateId==64 || sessionData.corporateId==66)
            presenter.getSavedPaymentCards(false, sessionData.corporateId)
        // With a discount code, the free-booking label shows when the discounted total is zero or
        // less.
        if(sessionData.discountCode!=null){
            tvFreeBooking.visibility=if (totalCost>0) View.GONE else View.VISIBLE
        }
    }

    /**
     * Builds the cost dialog from the current fields; with a discount, 3 sessions at a base price
     * of 25 give 75, and a discountedPrice of 20 leaves a total of 55.
     */
    private fun showTotalBreakdown() {

        val dialog = View.inflate(this, R.layout.dialog_session_cost_breakdown, null)
        val customDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        with(customDialog) {
            setView(dialog)
            setCancelable(true)
        }

        val ivCancel = dialog.findViewById<TextView>(R.id.tvCancelView)
        val llDiscounts = dialog.findViewById<LinearLayout>(R.id.llDiscounts)
        val tvBookedCount = dialog.findViewById<TextView>(R.id.tvBookedCount)
        val tvSessionCost = dialog.findViewById<TextView>(R.id.tvCost)
        val tvTotalBreakdown=dialog.findViewById<TextView>(R.id.tvTotalBreakdown)

        ivCancel.setOnClickListener {
            customDialog.dismiss()
        }

        if (sessionData.discountCode!=null){
            llDiscounts.visible()
            dialog.findViewById<TextView>(R.id.tvDiscountCode).text=sessionData.discountCode
            dialog.findViewById<TextView>(R.id.tvDiscountPrice).text="£${sessionData.discountedPrice.toTwoDecimalPoints()}"
            tvBookedCount.gone()

            val breakdown =sessionCount * sessionPrice.toDouble()
            tvSessionCost.text="£${breakdown.toTwoDecimalPoints()}"
            tvTotalBreakdown.text="£${(breakdown-sessionData.discountedPrice).toTwoDecimalPoints()}"
        }else {

            llDiscounts.gone()
            // Counts the sessions not covered by free ones: 3 booked with 1 free shows 2, each at
            // exceedPrice.
            tvBookedCount.text = String.format(this.string_(R.string.booked_sessions),
                    sessionCount - (if (freeSessionsAvail > sessionCount) sessionCount else freeSessionsAvail),exceedPrice)

            tvSessionCost.text = "£${(totalCost.toTwoDecimalPoints())}"
            tvTotalBreakdown.text = "£${(this.totalCost + this.memberPrice).toTwoDecimalPoints()}"
        }

        //show membership added
        val llMemberShip = dialog.findViewById<LinearLayout>(R.id.llMemberShip)
        // The membership row appears only for corporate 64 with a membership code selected.
        if (sessionData.corporateId == 64 && memberCode != null){
            llMemberShip.visible()
            dialog.findViewById<TextView>(R.id.tvMemberName).text = memberCode
            dialog.findViewById<TextView>(R.id.tvFreeSessionLeft).text = String.format(this.string_(R.string.text_sessionavailable), freeSessionsAvail)
            dialog.findViewById<TextView>(R.id.tvMemberPrice).text ="£${memberPrice.toTwoDecimalPoints()}"
        }else{
            llMemberShip.gone()
        }

        customDialog.show()
    }

    /**
     * The secondary labels forward through performClick, so each add action has a single handler.
     */
    private fun handleViewClicks() {
        //Add Membership CArd
        tvAddMembershipCode.setOnClickListener {
            startActivity(AddMemberCodeActivity.newIntent(this, IS_SELECT_PAYMENT))
        }

        tvAddMemberCode.setOnClickListener {
            tvAddMembershipCode.performClick()
        }

        //Add Payment Card
        tvAddPayment.setOnClickListener {
            val intent = AddPaymentCardActivity.newIntent(this, false,IS_SELECT_PAYMENT)
            startActivity(intent)
        }

        tvAddPaymentMethod.setOnClickListener {
            tvAddPayment.performClick()
        }

        //Confirm Booking
        RxView.clicks(btnConfirmBooking)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe {
                    val bookData = userHolder.bookAppointmentData

                    // First gate: with no card, no membership and no discount code there is
                    // nothing to pay with, so only a message is shown.
                    if (cardID.isNullOrEmpty() && memberCode.isNullOrEmpty() && bookData.discountCode.isNullOrEmpty()){
                        if((userHolder.userCorporate==65 || userHolder.userCorporate==64) && sessionData.corporateId==65){
                            if(sessionCount>freeSessionsAvail){
                                rlBookSession.setSnackBar(string_(R.string.no_free_session))
                            }else{
                                rlBookSession.setSnackBar(string_(R.string.payment_carefirst))
                            }
                        }else{
                            rlBookSession.setSnackBar(string_(R.string.please_select_card_code))
                        }

                        return@subscribe
                    }

                    // Second gate: any amount left to pay needs a card; for example a membership
                    // with 2 sessions beyond the free ones at 15 leaves 30, so a card is required.
                    if (totalCost + memberPrice > 0 && cardID.isNullOrEmpty()) {
                        if((userHolder.userCorporate==65 || userHolder.userCorporate==64) && sessionData.corporateId==65){
                            if(sessionCount>freeSessionsAvail){
                                rlBookSession.setSnackBar(string_(R.string.no_free_session))
                            }else{
                               rlBookSession.setSnackBar(string_(R.string.payment_carefirst))
                            }
                        }else{
                            rlBookSession.setSnackBar(string_(R.string.please_select_card))
                        }

                        return@subscribe
                    }
                    // Also runs when memberCode is null but the stored booking still holds a code,
                    // which clears that stored code before booking.
                    if (memberCode != null || bookData.memberShipCode != null) {
                        bookData.memberShipCode = memberCode
                        userHolder.saveBookAppointmentData(bookData)
                    }
                    // cardID may be null here when the membership or discount brings the amount to
                    // zero.
                    presenter.bookSession(cardID, userHolder.bookAppointmentData)
                }
                .addTo(presenter.disposables)

        tvTotalTitle.setOnClickListener {
            showTotalBreakdown()
        }

    }

    override fun getContext(): Context {
        return this
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Toggles the empty-membership card against the list; the support link shows only for
     * corporate 65.
     */
    override fun showMembershipCardNotFoundError(isShow: Boolean) {
            tvContactCFSupport.visibility=if(isShow && sessionData.corporateId==65) View.VISIBLE else View.GONE
        cvEmptyMembershipCard.visibility = if (isShow) View.VISIBLE else View.GONE
        rvMembershipCards.visibility = if (isShow) View.GONE else View.VISIBLE
        tvAddMembershipCode.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    /**
     * Swaps the card list for the empty-cards view and refreshes the free-booking label, as in
     * onResume.
     */
    override fun showCardsNotFoundError(isShow: Boolean) {
        if(sessionData.discountCode!=null)
            tvFreeBooking.visibility=if (totalCost>0) View.GONE else View.VISIBLE

        rvSavedPaymentCards.visibility = if (isShow) View.GONE else View.VISIBLE
        cvEmptyPaymentCards.visibility = if (isShow) View.VISIBLE else View.GONE
        tvAddPaymentMethod.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    override fun showCardView() {

    }

    /**
     * Because memberCode is cleared below, a previous membership price is first undone to
     * sessionCount times sessionPrice with no fee. The adapter also gets the discount code.
     */
    override fun populateCards(cardsObject: List<MembershipData>) {
        if (memberCode != null) {
            totalCost = sessionCount * sessionPrice.toDouble()
            memberPrice = 0.0
            setTotalCost()
        }
        memberCode = null
        if (cardsObject.isNotEmpty()) {
            memberShipAdapter = SelectMembershipCardAdapter(cardsObject, this, sessionData.discountCode)
            rvMembershipCards.adapter = memberShipAdapter
            memberShipAdapter.notifyDataSetChanged()
        } else {
            this.showMembershipCardNotFoundError(true)
        }
    }

    /**
     * A fresh card list clears cardID, so a card must be picked again after each reload.
     */
    override fun populateCards(cardsObject: ArrayList<PaymentCard>) {
        if(sessionData.discountCode!=null){
            tvFreeBooking.visibility=if (totalCost>0) View.GONE else View.VISIBLE
        }
        cardID = null
        tvPaymenttxt.visible()
        tvPaymenttxt.text=string_(R.string.payment_method)
        mAdapter = SelectCardAdapter(cardsObject, this)
        rvSavedPaymentCards.adapter = mAdapter

    }

    override fun captureAnalyticsForDeletePaymentCard() {}

    override fun successCardDeleted() {}

    /**
     * Deselecting a card clears cardID instead of keeping the previous id.
     */
    override fun saveCard(paymentCard: PaymentCard) {
        cardID = if (paymentCard.isSelected) paymentCard.cardId else null
    }

    /**
     * Selecting a membership while a promo code is set removes the code from the stored booking,
     * so only one of the two applies.
     */
    override fun saveCard(membershipData: MembershipData) {
        if(sessionData.discountCode != null){
            if(membershipData.isSelected){
                rlTotalView.gone()
                val bookData = userHolder.bookAppointmentData
                bookData.discountCode = null
                bookData.discountedPrice = 0.0
                userHolder.saveBookAppointmentData(bookData)

                this.charToast("Promo code removed. you can apply either promo code or membership")
                this.sessionData = userHolder.bookAppointmentData
            }

        }
        memberCode = if (membershipData.isSelected) membershipData.membershipCode else null
        // Updated on both select and deselect, so the breakdown always reflects the last
        // membership tapped.
        freeSessionsAvail = (membershipData.maxUsageCount - membershipData.consultationsUsageCount)
        // Free sessions are capped at the booked count: 3 booked, max 5 and 4 used gives 1 free,
        // so selecting charges (3 - 1) × exceededFairUsagePrice, e.g. 2 × 20 = 40.
        val freeSession = if(freeSessionsAvail > sessionCount) sessionCount else freeSessionsAvail
        this.totalCost = if(membershipData.isSelected)
            (sessionCount - freeSession) * membershipData.exceededFairUsagePrice
        else
            sessionCount * sessionPrice.toDouble()
        exceedPrice = membershipData.exceededFairUsagePrice
        this.memberPrice = if (membershipData.newCard && membershipData.isSelected) membershipData.newCardPrice else 0.0
        setTotalCost()
    }

    /**
     * Clears the task so that back navigation from the thank-you screen does not return to
     * payment.
     */
    override fun successSessionBooked() {
        this.startActivity(ThankYouActivity.newIntent(this, "FromAppointment", !userHolder.userDocExist)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun internalServer() {
        rlBookSession.setSnackBar(string_(R.string.error_internal_server))
    }

    override fun displayMessage(message: String?) {
        rlBookSession.setSnackBar(message ?: "")
    }

    /**
     * The channel is subscribed before the web view launches; request code 201 is the one the
     * channel handler later closes with finishActivity.
     */
    override fun open3dswebview(url: String) {
        super<SelectCardPresenter.View>.open3dswebview(url)
        initAddCardChannel()
        val intent = Webview3DSecurityActivity.newIntent(this, false, null, url)
        startActivityForResult(intent, 201)
    }

    override fun internetNotAvailable() {
        rlBookSession.setSnackBar(string_(R.string.error_network))
    }

    /**
     * Subscribes to ResponseHandlerChannel with the user's auth token and parses each reply into
     * SessionResponse. Every reply closes the 3-D Secure web view and disconnects. UI work is
     * posted to the main looper.
     */
    private fun initAddCardChannel() {
        val cable = Channel("ResponseHandlerChannel")
        cable.addParam("auth_token", userHolder.token)
        val subscription = consumer.subscriptions.create(cable)
        subscription.onConnected {
            Timber.d("cableDebug onConnected")
        }
        subscription.onRejected {
            Timber.d("cableDebug onRejected")
        }
        subscription.onReceived { data: JsonElement? ->
            val gson = Gson()
            val res = gson.fromJson(data, SessionResponse::class.java)
            Timber.d("cableDebug onReceived:: ${res}")

            // Code 816 leads to the thank-you screen, with the disconnect done inside the posted
            // block; 817 and any other code show the reply's message.
            if (res.code == 816) {
                this.finishActivity(201)
                val mHandler = Handler(Looper.getMainLooper())
                mHandler.post {
                    consumer.disconnect()
                    this.startActivity(ThankYouActivity.newIntent(this, "FromAppointment", !userHolder.userDocExist)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            } else if (res.code == 817) {
                consumer.disconnect()
                this.finishActivity(201)
                Handler(Looper.getMainLooper()).post { this.displayMessage(res.message) }
            } else {
                consumer.disconnect()
                this.finishActivity(201)
                Handler(Looper.getMainLooper()).post { this.displayMessage(res.message) }
            }

        }
        subscription.onDisconnected {
            Timber.d("cableDebug onDisconnected")
        }
        subscription.onFailed {
            Timber.d("cableDebug onFailed: ${it.message}")
            it.printStackTrace()
        }
        consumer.connect()
    }

    /**
     * Disconnects the consumer even if initAddCardChannel never connected it.
     */
    override fun onDestroy() {
        super.onDestroy()
        consumer.disconnect()
    }


    /**
     * The remaining callbacks from the two presenter view interfaces take no action on this
     * screen.
     */
    override fun codeEmpty() {
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {
    }

    override fun handleAppointmentConfirmed(appointment: Appointment) {
    }

    override fun showUnverifiedAlert() {
    }

    override fun handlePreviousPayment() {
    }

    override fun handlePaymentCompleted() {
    }

    override fun showPaymentFailedScreen() {
    }

    override fun displaySuccessMessage(message: String?) {
    }

    override fun showAppointmentPrice() {
    }

    override fun captureAnalyticsForAppointment(
            reasonNotEmpty: Boolean,
            appointmentSlot: String,
            appointmentGp: String
    ) {
    }

    override fun captureAnalyticsForPrivatePrescriptionOrder(orderItems: ArrayList<CallOrderItems>) {

    }

    override fun captureAnalyticsForPrivateMedicationOrder(
            isFromMedicineSearch: Boolean,
            isFromCart: Boolean,
            deliveryType: String?,
            isFromCallSummary: Boolean
    ) {

    }

    override fun captureAnalyticsForCallSummary(
            isSickNote: Boolean,
            isPrescription: Boolean,
            isReferralNote: Boolean
    ) {

    }

    override fun captureAnalyticsForCallSummaryAllDrugs(isBuyAllDrugs: Boolean) {

    }

    override fun captureAnalyticsForNominatedPharmacy(
            pharmacyName: String?,
            orderFrom: String
    ) {

    }
}
