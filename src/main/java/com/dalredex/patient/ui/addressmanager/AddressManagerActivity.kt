/*
 * Shows the user's saved addresses in two groups, primary and secondary, and lets the user select,
 * edit, delete or set a default address. onCreate reads the select-mode flag, injects and binds
 * the presenter, then asks it for addresses; the presenter answers through view callbacks such as
 * populateAddress, noAddressFound or internetNotAvailable. Each non-empty list gets its own
 * AddressManagerAdapter, whose callbacks come back here and either open a confirmation dialog or
 * call the presenter directly. Adding and editing open AddAddressActivity with REFRESH_ADDRESSES,
 * and a RESULT_OK return reloads the list, as do addressSavedSuccess and the retry button.
 */
package com.dalredex.patient.ui.addressmanager

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setCustomClickListener
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.addressmanager.model.Address
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.base.BaseActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_address_manager.*

class AddressManagerActivity : BaseActivity(), AddressManagerPresenter.View,
    AddressManagerAdapter.AddressInterface, AddressManagerAdapter.SelectedAddress {

    // Set by the component in onCreate; as a lateinit property it throws if any method touches it
    // before that inject call.
    @Inject
    lateinit var presenter: AddressManagerPresenter


    // Holds the currently chosen address; populateAddress takes it from the presenter and
    // onAddressSelected overwrites it on each tap.
    private var mSelectedAddress: Address? = null
    private var currentPosition: Int = -1
    // Comes from the launching intent and is passed to both adapters; it also decides whether the
    // select info text and the continue button are shown.
    private var isSelectAddressScreen = false
    // Both lists are replaced, not copied, on every populateAddress call, so the adapters and
    // onAddressSelected work on the same instances the presenter supplied.
    private var mPrimaryAddressList: ArrayList<Address> = arrayListOf()
    private var mSecondaryAddressList: ArrayList<Address> = arrayListOf()
    // Stays null until its list is non-empty at least once, which is why every use goes through a
    // safe call.
    private var mPrimaryAdapter: AddressManagerAdapter? = null
    private var mSecondaryAdapter: AddressManagerAdapter? = null
    var mAnalytics: Analytics? = null

    override fun getLayoutResId(): Int = R.layout.activity_address_manager

    // Only the offline case is handled here; coming back online does not restore the content,
    // which the retry button does instead.
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        if (!isInternetConnected) {
            setVisibleAddressManagerView(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAnalytics = Analytics(this)
        // The non-null assertion throws if the activity is started without extras; newIntent
        // always adds them.
        isSelectAddressScreen = intent.extras!!.getBoolean(isSelectAddress)
        if (isSelectAddressScreen) {
            tvSelectAddressInfo.visibility = View.VISIBLE
        } else {
            tvSelectAddressInfo.visibility = View.GONE
        }
        if (isSelectAddressScreen) {
            btnAddressContinue.visibility = View.VISIBLE
        } else {
            btnAddressContinue.visibility = View.GONE
        }
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        presenter.getUserAddresses()

        ivAddAddress.setCustomClickListener(presenter.disposables) {
            startActivityForResult(
                AddAddressActivity.newIntent(this), REFRESH_ADDRESSES
            )
        }

        btnAddressContinue.setOnClickListener {
        }
        // Shows the content area again before refetching, so a second failure can switch back to
        // the internet view through internetNotAvailable.
        btnRetry.setOnClickListener {
            setVisibleAddressManagerView(true)
            presenter.getUserAddresses()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter's subscriptions, including the click subscriptions that were
        // registered with presenter.disposables.
        presenter.safeDispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled add or edit returns a result other than RESULT_OK and leaves the current
        // list untouched.
        if (requestCode == REFRESH_ADDRESSES && resultCode == RESULT_OK) {
            presenter.getUserAddresses()
        }
    }

    override fun captureAnalyticsForUpdateAddress() {
        val bundle = Bundle()
        bundle.putString("is_edited", "yes")
        mAnalytics?.captureEvent("edit_address", bundle)
    }

    override fun addressSavedSuccess() {
        presenter.getUserAddresses()
    }

    override fun showAddressListView() {
        setVisibleAddressManagerView(true)
    }


    // Switches between the content area and the no-internet view and always hides the no-address
    // message, whichever way isShow goes.
    private fun setVisibleAddressManagerView(isShow: Boolean) {
        llContentBg.visibility = if (isShow) View.VISIBLE else View.GONE
        tvNoAddressError.gone()
        llInternetView.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.let { progress.visibility = if (isShow) View.VISIBLE else View.GONE }
    }

    // Swaps the empty-state message with the content area without touching the internet view.
    override fun noAddressFound(isShow: Boolean) {
        tvNoAddressError.visibility = if (isShow) View.VISIBLE else View.GONE
        llContentBg.visibility = if (isShow) View.GONE else View.VISIBLE
    }


    override fun displayMessage(message: String) {
        rlAddressManager.setSnackBar(message)
    }


    // Keeps the selection in one group at a time: picking a secondary address
    // (callForPrimaryAddress false) clears isSelected on every primary item and redraws the
    // primary adapter, and picking a primary one does the reverse.
    override fun onAddressSelected(address: Address, callForPrimaryAddress: Boolean) {
        mSelectedAddress = address
        if (callForPrimaryAddress) {
            for (item in mSecondaryAddressList) {
                item.isSelected = false
            }
            mSecondaryAdapter?.notifyDataSetChanged()
        } else {
            for (item in mPrimaryAddressList) {
                item.isSelected = false
            }
            mPrimaryAdapter?.notifyDataSetChanged()
        }
    }

    // Only the swipe action asks for confirmation first; the other path sends the update straight
    // away. Null address fields are sent as empty strings so the presenter always receives
    // non-null values.
    override fun onAddressMakeAsDefault(
        position: Int,
        address: Address,
        callForPrimaryAddress: Boolean,
        isFromSwipeButton: Boolean
    ) {
        if (isFromSwipeButton) {
            makeAsDefaultDialog(position, address, callForPrimaryAddress)
        } else {
            presenter.updateAddress(
                address.addressId,
                address.countryCode ?: "",
                address.phoneNumber ?: "",
                address.addressLineOne ?: "",
                address.addressLineTwo ?: "",
                address.addressLineThree ?: "",
                address.town ?: "",
                address.pincode ?: "",
                address.name ?: "",
                true,
                true
            )
        }
    }


    override fun onAddressDelete(position: Int, addressId: Int, callForPrimaryAddress: Boolean) {
        deleteAddressDialog(position, addressId, callForPrimaryAddress)
    }

    // Reuses the delete-card dialog layout and replaces its header and body text with the
    // default-address wording.
    private fun makeAsDefaultDialog(
        position: Int,
        address: Address,
        callForPrimaryAddress: Boolean
    ) {
        val view = View.inflate(this, R.layout.dialog_delete_card, null)
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()

        builder.setView(view)
        view.findViewById<TextView>(R.id.deleteCardHeader).text =
            this.string_(R.string.text_title_default_address)
        view.findViewById<TextView>(R.id.deleteCardInfo).text =
            this.string_(R.string.text_desc_default_address)
        // Declining rebinds the row at position so it redraws in its normal, unchanged state.
        view.findViewById<TextView>(R.id.deleteCardNo).setOnClickListener {
            if (callForPrimaryAddress) {
                mPrimaryAdapter?.notifyItemChanged(position)
            } else {
                mSecondaryAdapter?.notifyItemChanged(position)
            }
            builder.dismiss()
        }

        view.findViewById<TextView>(R.id.deleteCardYes).setOnClickListener {
            presenter.updateAddress(
                address.addressId,
                address.countryCode ?: "",
                address.phoneNumber ?: "",
                address.addressLineOne ?: "",
                address.addressLineTwo ?: "",
                address.addressLineThree ?: "",
                address.town ?: "",
                address.pincode ?: "",
                address.name ?: "",
                true,
                true
            )
            builder.dismiss()
        }
        builder.show()

    }

    // Same dialog layout as makeAsDefaultDialog; confirming passes only the id to the presenter,
    // and the list is not changed locally.
    private fun deleteAddressDialog(position: Int, addressId: Int, callForPrimaryAddress: Boolean) {
        val view = View.inflate(this, R.layout.dialog_delete_card, null)
        val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()

        builder.setView(view)
        view.findViewById<TextView>(R.id.deleteCardHeader).text =
            this.string_(R.string.delete_address_text)
        view.findViewById<TextView>(R.id.deleteCardInfo).text =
            this.string_(R.string.delete_address_info)
        view.findViewById<TextView>(R.id.deleteCardNo).setOnClickListener {
            if (callForPrimaryAddress) {
                mPrimaryAdapter?.notifyItemChanged(position)
            } else {
                mSecondaryAdapter?.notifyItemChanged(position)
            }
            builder.dismiss()
        }
        view.findViewById<TextView>(R.id.deleteCardYes).setOnClickListener {
            presenter.deleteAddress(addressId, true)
            builder.dismiss()
        }
        builder.show()
    }


    // Builds a fresh adapter for each non-empty list on every call. For example, 0 primary and 2
    // secondary addresses hide the primary list behind its placeholder and bind a secondary
    // adapter created with the primary flag false. An empty list leaves the previous adapter
    // object in its field.
    override fun populateAddress(
        primaryAddressList: ArrayList<Address>,
        secondaryAddressList: ArrayList<Address>,
        selectedAddress: Address?
    ) {
        mSelectedAddress = selectedAddress
        this.mPrimaryAddressList = primaryAddressList
        this.mSecondaryAddressList = secondaryAddressList
        tvNoAddressError.gone()
        tvPrimaryAddress.visible()
        tvSecondaryAddress.visible()
        if (mPrimaryAddressList.size == 0) {
            rvPrimaryAddress.gone()
            llNoPrimaryAddress.visible()
        } else {
            rvPrimaryAddress.visible()
            llNoPrimaryAddress.gone()
            mPrimaryAdapter = AddressManagerAdapter(
                this,
                mPrimaryAddressList,
                isSelectAddressScreen,
                true,
                presenter.disposables
            )
            rvPrimaryAddress.layoutManager = LinearLayoutManager(this)
            rvPrimaryAddress.adapter = mPrimaryAdapter
        }

        if (mSecondaryAddressList.size == 0) {
            rvSecondaryAddress.gone()
            llNoSecondaryAddress.visible()
        } else {
            rvSecondaryAddress.visible()
            llNoSecondaryAddress.gone()
            mSecondaryAdapter = AddressManagerAdapter(
                this,
                mSecondaryAddressList,
                isSelectAddressScreen,
                false,
                presenter.disposables
            )
            rvSecondaryAddress.layoutManager = LinearLayoutManager(this)
            rvSecondaryAddress.adapter = mSecondaryAdapter
        }
    }


    override fun internalServer() {
        rlAddressManager.setSnackBar(string_(R.string.error_internal_server))
    }


    // The Address goes in the intent as the "edit_address" extra, and the screen title depends on
    // the group the address came from.
    override fun editAddress(address: Address, position: Int, callForPrimaryAddress: Boolean) {
        currentPosition = position
        startActivityForResult(
            AddAddressActivity.newIntent(this).putExtra(
                "edit_address", address
            ).putExtra(Intent.EXTRA_TITLE, this.string_(if (callForPrimaryAddress) R.string.text_title_edit_primary_address else R.string.text_title_edit_secondary_address)), REFRESH_ADDRESSES
        )
    }


    // Gives the presenter an Android Context without it holding the activity type.
    override val context: Context get() = this

    // Unlike handleInternetAccess, this also shows a network error snackbar.
    override fun internetNotAvailable() {
        setVisibleAddressManagerView(false)
        rlAddressManager.setSnackBar(string_(R.string.error_network))
    }

    companion object {

        /**
         * The title extra is added only in select mode; in both modes the back-enable flag is
         * true.
         */
        fun newIntent(context: Context, isSelectAddressFlow: Boolean): Intent {
            val intent = Intent(context, AddressManagerActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            intent.putExtra(isSelectAddress, isSelectAddressFlow)
            if(isSelectAddressFlow) {
                intent.putExtra(Intent.EXTRA_TITLE, context.string_(R.string.select_address))
            }
            return intent
        }

        const val isSelectAddress = "isSelectAddress"
        /**
         * Used as the request code for both adding and editing, so onActivityResult reloads the
         * list after either one.
         */
        const val REFRESH_ADDRESSES = 777

    }
}
