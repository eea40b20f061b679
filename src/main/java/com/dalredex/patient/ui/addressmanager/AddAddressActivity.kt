/*
 * Lets a user create a new address or edit an existing one, fill it from a postcode lookup, and
 * hand the result back to the screen that opened it. The activity gets its presenter and user
 * holder by injection and registers itself as the presenter's view. It then sets up the form from
 * intent extras: EDIT_ADDRESS selects edit mode and prefills from the passed Address, while other
 * launches seed the phone picker with the stored user phone. Typing a postcode drives a debounced
 * lookup through the presenter, which answers through the view callbacks below. Saving validates
 * the form, calls updateAddress or createNewAddress, and the success callbacks set RESULT_OK with
 * the address extra and finish; onDestroy disposes the presenter's subscriptions.
 */
package com.dalredex.patient.ui.addressmanager

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.isValidLengthOfPhoneNumber
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.validatePhoneNumber
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.gotham_book
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.addressmanager.model.Address
import com.dalredex.patient.ui.addressmanager.model.AddressComponents
import com.dalredex.patient.ui.addressmanager.model.IdealPostCodeAddressModel
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import com.google.gson.Gson
import com.jakewharton.rxbinding2.widget.RxTextView
import com.tooltip.OnClickListener
import com.tooltip.Tooltip
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add_address.*
import kotlinx.android.synthetic.main.dialog_delete_card.view.*
import kotlinx.android.synthetic.main.dialog_select_address.view.*
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Implements the presenter's AddView and the adapter's SelectedAddressInterface, so both report
 * back to this activity.
 */
class AddAddressActivity : BaseActivity(), AddressManagerPresenter.AddView, SelectAddressAdapter.SelectedAddressInterface {

    @Inject
    lateinit var presenter: AddressManagerPresenter

    @Inject
    lateinit var userHolder: UserHolder

    /**
     * Assigned only in onCreate, when the launching intent carries EDIT_ADDRESS.
     */
    private lateinit var addressToEdit: Address
    /**
     * Decides on save whether updateAddress or createNewAddress is called.
     */
    private var isEditAddress = false
    /**
     * Every save check and every error message requires this to be false; onCreate sets it to
     * false in edit mode.
     */
    private var isEditOtherDetails = false
    /**
     * Rebuilt on each tap of rlSelectAddress; saveAddress dismisses whichever dialog was built
     * last.
     */
    private lateinit var addressDialog: AlertDialog

    /**
     * Created only in edit mode, so the safe call in captureAnalyticsForUpdateAddress records
     * nothing for new addresses.
     */
    var mAnalytics: Analytics? = null

    companion object {
        const val EDIT_ADDRESS = "edit_address"
        const val KEY_ADDRESS_DATA = "AddressData"
        /**
         * POSTAL_CODE, POSTAL_TOWN and LOCALITY are type names matched against
         * AddressComponents.types in populateAddAddressFields.
         */
        const val POSTAL_CODE = "postal_code"
        const val POSTAL_TOWN = "postal_town"
        const val LOCALITY = "locality"
        const val KEY_IS_FROM_NEW_SIGN_UP_PAYMENT = "isFromNewSignUpPayment"
        const val KEY_IS_FROM_PM_DELIVERY_NEW_SIGN_UP = "isFromPMDeliveryNewSignUp"
        const val KEY_IS_BILLING_ADDRESS = "KeyIsBillingAddress"
        /**
         * The intent has no EDIT_ADDRESS extra, so the activity opens in create mode.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, AddAddressActivity::class.java).apply {
                putExtra("KEY_CLOSE_ENABLE", true)
            }
        }
    }

    /**
     * Connectivity changes are only logged here; failed requests are reported through
     * internetNotAvailable instead.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternetConnected $isInternetConnected")
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_add_address
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as AppApplication).component.inject(this)

        // Registers this view before any presenter call made by the setup below.
        presenter.injectView(this)
        chkMakeDefault.gotham_book()

        if (intent.hasExtra(EDIT_ADDRESS)) {
            mAnalytics = Analytics(this)
            // The extra is cast straight to Address, so this branch expects an Address object
            // under that key.
            addressToEdit = intent.extras?.get(EDIT_ADDRESS) as Address
            isEditAddress = true
            isEditOtherDetails = false
            rlRemoveAddress.visible()
            populateFields(addressToEdit)
            // The billing option is offered only when creating an address.
            chkMakeBillingAddress.gone()
        } else {
            ccp.selectCountryFromNetworkAndSimInfo()
            // The edit text is registered before setFullNumber so the picker can split the stored
            // number between the country code and etPhoneNumber.
            ccp.registerCarrierNumberEditText(etPhoneNumber)
            ccp.setFullNumber(userHolder.userPhone.toString())

            // A payment sign-up launch hides both checkboxes; a delivery sign-up launch below
            // shows only the billing one.
            if(intent.hasExtra(KEY_IS_FROM_NEW_SIGN_UP_PAYMENT)) {
                chkMakeDefault.gone()
                chkMakeBillingAddress.gone()
            }

            if(intent.hasExtra(KEY_IS_FROM_PM_DELIVERY_NEW_SIGN_UP)) {
                chkMakeDefault.gone()
                chkMakeBillingAddress.visible()
                chkMakeBillingAddress.gotham_book()
            }
        }

        // Listeners are attached after the fields are filled, so prefilled text reaches the
        // postcode stream only through its first emission.
        handleViewClicks()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the postcode subscription that handleViewClicks added to presenter.disposables.
        presenter.safeDispose()
    }

    private fun populateFields(addressToEdit: Address) {
        ccp.selectCountryFromNetworkAndSimInfo()
        ccp.registerCarrierNumberEditText(etPhoneNumber)
        // Falls back to phoneNumber when phone is null.
        ccp.setFullNumber(addressToEdit.phone ?: addressToEdit.phoneNumber)
        etLabel.setText(addressToEdit.name ?: "")
        etAddressLineOne.setText(addressToEdit.addressLineOne)
        etAddressLineTwo.setText(addressToEdit.addressLineTwo)
        etAddressLineThree.setText(addressToEdit.addressLineThree)
        etTownCity.setText(addressToEdit.town)
        etPincode.setText(addressToEdit.pincode)
        chkMakeDefault.isChecked = addressToEdit.isDefaultAddress
        // A primary address cannot be removed, so its remove row stays hidden.
        rlRemoveAddress.visibility = if (addressToEdit.isPrimaryAddress) View.GONE else View.VISIBLE
    }

    private fun showToolTipView(v: View) {
        // The typeface is loaded from assets each time the tooltip is shown.
        val typeFace = Typeface.createFromAsset(context.assets, "fonts/gotham_book.otf")
        Tooltip.Builder(v)
            .setText(string_(R.string.text_tooltip_search_postcode))
            .setTextColor(color_(R.color.white))
            .setTextSize(R.dimen.font_small)
            .setTypeface(typeFace)
            .setCancelable(true)
            .setOnClickListener(OnClickListener { tooltip -> tooltip.dismiss() })
            .show()
    }

    private fun handleViewClicks() {
        etSearchPostCode.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent?): Boolean {
                if (event != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Tap on the end drawable shows the postcode tooltip
                        if (event.getRawX() >= etSearchPostCode.getRight() - etSearchPostCode.getCompoundDrawables()
                                .get(2).getBounds().width()
                        ) {
                            // Index 2 of getCompoundDrawables is the right-hand drawable;
                            // returning true consumes the tap so it does not also reach the text
                            // field.
                            showToolTipView(v)
                            return true
                        }
                    }
                }
                return false
            }
        })
        // Debouncing by 500 ms means typing "SW1A" quickly yields one emission 500 ms after the
        // last key; it passes the filter because its length is 4, whereas "SW1" would be dropped.
        presenter.disposables.add(RxTextView.textChanges(etSearchPostCode)
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnEach(Consumer {
                // doOnEach runs before the filter, so clearing the box hides the empty view and
                // shows the form even though no lookup follows.
                if (etSearchPostCode.text.toString().length == 0)
                    showEmptyDataView(false)
            })
            .observeOn(Schedulers.computation())
            .filter(Predicate { s -> s.length >= 4 })
            .observeOn(AndroidSchedulers.mainThread())
            .map(Function { presenter.getAddressFromPostCode(etSearchPostCode.text.toString()) })
            .subscribe())

        ivAddressSave.setOnClickListener {
            // Spaces are stripped before the length check, so "07700 900123" is checked as
            // "07700900123".
            if (!isEditOtherDetails && etPhoneNumber.text.trim().toString().replace(" ", "").isValidLengthOfPhoneNumber()
                && etLabel.text.toString().isNotEmpty()
                && etAddressLineOne.text.toString().isNotEmpty()
                && etPincode.text.toString().isNotEmpty()
                && etTownCity.text.toString().isNotEmpty()
            ) {
                presenter.run {
                    // Gives the picker's code with spaces removed, for example "+44".
                    val mCountryCode = ccp.selectedCountryCodeWithPlus.trim().toString().replace(" ", "")

                    val phoneNoWithCode = etPhoneNumber.text.trim().toString().validatePhoneNumber()

                    if(isEditAddress) {
                        // Keeps the existing addressId so the presenter updates that record rather
                        // than creating another.
                        updateAddress(
                            addressToEdit.addressId,
                            mCountryCode,
                            phoneNoWithCode,
                            etAddressLineOne.text.toString(),
                            etAddressLineTwo.text.toString(),
                            etAddressLineThree.text.toString(),
                            etTownCity.text.toString(),
                            etPincode.text.toString(),
                            etLabel.text.toString(),
                            chkMakeDefault.isChecked,
                            false
                        )
                    } else {
                        createNewAddress(
                            mCountryCode,
                            phoneNoWithCode,
                            etAddressLineOne.text.toString(),
                            etAddressLineTwo.text.toString(),
                            etAddressLineThree.text.toString(),
                            etTownCity.text.toString(),
                            etPincode.text.toString(),
                            etLabel.text.toString(),
                            chkMakeDefault.isChecked
                        )
                    }
                }
            } else {
                // Reports only the first failure, in the order phone empty, phone length, line
                // one, pincode, town, label; label is checked last here although the save
                // condition checks it before the address fields.
                if (!isEditOtherDetails && etPhoneNumber.text.toString().isEmpty()) {
                    displayMessage(string_(R.string.error_phone_is_required))
                } else if (!isEditOtherDetails && !(etPhoneNumber.text.trim().toString().replace(" ", "")).isValidLengthOfPhoneNumber()) {
                    displayMessage(string_(R.string.error_invalid_phone_number))
                } else if (!isEditOtherDetails && etAddressLineOne.text.toString().isEmpty()) {
                    displayMessage(string_(R.string.error_address_line_1_is_empty))
                } else if (!isEditOtherDetails && etPincode.text.toString().isEmpty()) {
                    displayMessage(string_(R.string.error_pincode_is_empty))
                } else if (!isEditOtherDetails && etTownCity.text.toString().isEmpty()) {
                    displayMessage(string_(R.string.error_towncity_is_empty))
                } else if (!isEditOtherDetails && etLabel.text.toString().isEmpty()) {
                    displayMessage(string_(R.string.error_label_is_empty))
                }
            }
        }

        tvRemoveAddress.setOnClickListener {
            // Uses the id of the address passed in edit mode.
            deleteAddressDialog(addressToEdit.addressId)
        }
    }

    /**
     * To capture analytics when address updates
     */
    override fun captureAnalyticsForUpdateAddress() {
        // Logs an "edit_address" event with is_edited set to "yes".
        val bundle = Bundle()
        bundle.putString("is_edited", "yes")
        mAnalytics?.captureEvent("edit_address", bundle)
    }

    /**
     * To show confirmation dialog to delete address
     */
    private fun deleteAddressDialog(address_id: Int) {
        // Reuses the card deletion dialog layout with the address texts.
        val mDialogView = View.inflate(this, R.layout.dialog_delete_card, null)
        val alertDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        alertDialog.setView(mDialogView)
        mDialogView.deleteCardHeader.text = string_(R.string.delete_address_text)
        mDialogView.deleteCardInfo.text = string_(R.string.delete_address_info)
        mDialogView.deleteCardNo.setOnClickListener {
            alertDialog.dismiss()
        }
        mDialogView.deleteCardYes.setOnClickListener {
            // The dialog closes right after the request starts; the outcome arrives through the
            // view callbacks.
            presenter.deleteAddress(address_id, false)
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    override fun populateAddAddressFields(addressComponents: ArrayList<AddressComponents>) {
        // Both fields are cleared first so values from an earlier lookup do not remain when the
        // new components lack those types.
        etPincode.setText("")
        etTownCity.setText("")
        val addrSize = addressComponents.size
        for (i in 0 until addrSize) {
            val item = addressComponents[i].types
            val longName = addressComponents[i].longName
            // Components are applied in list order, so if both a postal_town and a locality
            // component appear, whichever comes later sets the town.
            when {
                item.contains(POSTAL_CODE) -> etPincode.setText(longName)
                item.contains(POSTAL_TOWN) -> etTownCity.setText(longName)
                item.contains(LOCALITY) -> etTownCity.setText(longName)
            }
        }
    }

    override fun setIdealPostCodeResponse(addressList: List<IdealPostCodeAddressModel>?) {
        // A null list leaves any earlier click listener in place, still showing the previous
        // results.
        addressList?.let {
            rlSelectAddress.setOnClickListener {
                val mDialogView = View.inflate(this, R.layout.dialog_select_address, null)
                addressDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
                addressDialog.setView(mDialogView)
                val rvAddress = mDialogView.rvAddress
                // Passes this activity as the selection callback, which arrives back in
                // saveAddress.
                val adapter = SelectAddressAdapter(this, addressList)
                rvAddress.layoutManager = LinearLayoutManager(this)
                rvAddress.adapter = adapter
                mDialogView.tvClose.setOnClickListener { addressDialog.dismiss() }
                addressDialog.show()
            }
        }
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        // The progress view is read with a safe call, so a layout without it leaves this method
        // doing nothing.
        progress?.let {
            it.visibility = if (isShow) View.VISIBLE else View.GONE
        }
    }

    override fun showAddressSelection(isShow: Boolean) {
        // Shows or hides the row that opens the address selection dialog.
        rlSelectAddress.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun displayMessage(message: String) {
        setSnackBar(rlAddAddress, message)
    }

    override fun internalServer() {
        setSnackBar(rlAddAddress, string_(R.string.error_internal_server))
    }

    /**
     * The address is serialized to JSON with Gson; a null address still returns RESULT_OK but
     * without KEY_ADDRESS_DATA.
     */
    override fun addressSavedSuccess(address: Address?) {
        val returnIntent = Intent()
        if (address != null) {
            returnIntent.putExtra(KEY_ADDRESS_DATA, Gson().toJson(address))
        }
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun newAddressSavedSuccess(address: String?) {
        val returnIntent = Intent()
        // The address string is passed through unchanged, and the billing flag is always included,
        // false when its checkbox was hidden.
        returnIntent.putExtra(KEY_ADDRESS_DATA, address)
        returnIntent.putExtra(KEY_IS_BILLING_ADDRESS, chkMakeBillingAddress.isChecked)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    /**
     * Lets the presenter reach this activity as a Context.
     */
    override val context: Context get() = this

    override fun internetNotAvailable() {
        setSnackBar(rlAddAddress, string_(R.string.error_network))
    }

    override fun showEmptyDataView(isShow: Boolean) {
        // The scroll form and the empty view are shown exclusively of each other.
        svAddress.visibility = if (isShow) View.GONE else View.VISIBLE
        llEmptyView.visibility = if (isShow) View.VISIBLE else View.GONE
        if (isShow) {
            rlRemoveAddress.gone()
            ivEmptyErrorIcon.visible()
            tvEmptyErrorTitle.visible()
            tvEmptyErrorDesc.visible()
            ivEmptyErrorIcon.setImageResource(R.drawable.ic_address_not_found)
            tvEmptyErrorTitle.text = string_(R.string.text_no_address_found)
            tvEmptyErrorDesc.text = string_(R.string.text_no_address_found_desc)
        } else if (intent.hasExtra(EDIT_ADDRESS)) {
            rlRemoveAddress.visibility = if (addressToEdit.isPrimaryAddress) View.GONE else View.VISIBLE
        }
    }

    override fun saveAddress(address: IdealPostCodeAddressModel) {
        // Closes the selection dialog before copying the chosen address, whose town and postcode
        // overwrite any values from populateAddAddressFields.
        addressDialog.dismiss()
        etTownCity.setText(address.postTown)
        etPincode.setText(address.postCode)
        etAddressLineOne.setText(address.addressLine1)
        etAddressLineTwo.setText(address.addressLine2)
        etAddressLineThree.setText(address.addressLine3)
    }
}
