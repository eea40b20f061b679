/*
 * Loads, creates, updates and deletes a user's saved addresses through the app's API, and looks up
 * addresses for a postcode through the Ideal Postcodes endpoint, reporting each outcome to one of
 * two screen callbacks. The list screen (View) receives fetched addresses already split into
 * primary and secondary groups, the add/edit screen (AddView) receives postcode results and
 * new-address results, and update and delete choose between them with an isFromAddressList flag.
 * Every request first checks connectivity, then shows a loading indicator, observes results on the
 * Android main thread and is added to the shared CompositeDisposable that safeDispose tears down.
 * The matching injectView overload must run before any method that touches that screen, because
 * both callbacks are lateinit.
 */
package com.dalredex.patient.ui.addressmanager

import android.content.Context
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.extensions.isValidLengthOfPhoneNumber
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.validatePhoneNumber
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.injections.namedqualifier.PostCodeInterceptor
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.endpoints.IdealPostCodeEndPoint
import com.dalredex.patient.shareddata.provider.IdealPostCodeApiError
import com.dalredex.patient.ui.addressmanager.model.Address
import com.dalredex.patient.ui.addressmanager.model.AddressComponents
import com.dalredex.patient.ui.addressmanager.model.GetAddressFromIdealPostCode
import com.dalredex.patient.ui.addressmanager.model.IdealPostCodeAddressModel
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.HttpURLConnection
import java.net.UnknownHostException
import javax.inject.Inject
import retrofit2.HttpException
import retrofit2.Retrofit
import timber.log.Timber

class AddressManagerPresenter
@Inject
constructor(private val api: AppEndPoint, private val idealPostApi: IdealPostCodeEndPoint,
            @PostCodeInterceptor private val idealRetrofit: Retrofit) {

    // Field-injected after construction; every app API call reads userHolder.token with !!, so a
    // null token throws NullPointerException before any request is sent.
    @field:Inject
    lateinit var userHolder: UserHolder
    // Set only by injectView(AddView); reading it before that throws
    // UninitializedPropertyAccessException, and the same holds for view and injectView(View).
    private lateinit var addview: AddView
    private lateinit var view: View
    // Holds every subscription this presenter starts, so safeDispose can cancel in-flight requests
    // when the screen goes away.
    val disposables: CompositeDisposable = CompositeDisposable()

    fun injectView(view: View) {
        this.view = view
    }

    fun injectView(view: AddView) {
        addview = view
    }

    // The connectivity check dereferences view.context with !!, so calling this while the screen
    // has no context throws instead of reporting an error.
    fun getUserAddresses() {
        if (!view.context!!.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }
        view.showLoadingIndicator(true)
        val disposable = api.getUserAddresses(userHolder.token!!).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                onError = {
                    it.printStackTrace()
                    if (view.context != null) {
                        view.showLoadingIndicator(false)
                        if (it is UnknownHostException) {
                            view.internetNotAvailable()
                        } else {
                            view.internalServer()
                        }
                    }
                },
                onNext = {
                    when (it.status) {
                        // Any other status only hides the indicator and shows the server message,
                        // leaving the list views as they were.
                        HttpURLConnection.HTTP_OK -> {
                            view.showLoadingIndicator(false)
                            view.showAddressListView()
                            // For example, a 200 response with three addresses hides the empty
                            // state and hands all three to filterPrimaryAndSecondaryAddresses,
                            // while an empty list only shows the empty state.
                            if (it.data.size > 0) {
                                view.noAddressFound(false)
                                filterPrimaryAndSecondaryAddresses(it.data)
                            } else {
                                view.noAddressFound(true)
                            }
                        }
                        // These three statuses are treated as an empty list: the list view is
                        // still shown, with the empty state and the server's message.
                        HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_FORBIDDEN,
                        HttpURLConnection.HTTP_NOT_FOUND -> {
                            view.showAddressListView()
                            view.showLoadingIndicator(false)
                            view.noAddressFound(true)
                            view.displayMessage(it.message)
                        }
                        else -> {
                            view.showLoadingIndicator(false)
                            view.displayMessage(it.message)
                        }
                    }
                }
        )
        disposables.add(disposable)
    }

    // Sets isSelected on the Address objects in place, so the flag stays on the same instances
    // that populateAddress receives.
    private fun filterPrimaryAndSecondaryAddresses(addresses: java.util.ArrayList<Address>) {
        val primaryAddresses = ArrayList<Address>()
        val secondaryAddresses = ArrayList<Address>()
        var alreadyMarkedDefault = false
        var defaultAddress: Address? = null
        // Only the first address flagged isDefaultAddress is chosen and selected; the break leaves
        // any later default flags untouched.
        for (singleAddress in addresses) {
            if (singleAddress.isDefaultAddress) {
                alreadyMarkedDefault = true
                defaultAddress = singleAddress
                defaultAddress.isSelected = true
                break
            }
        }
        // Without an explicit default, each primary address in turn is marked selected
        for (singleAddress in addresses) {
            if (singleAddress.isPrimaryAddress) {
                if (!alreadyMarkedDefault) {
                    defaultAddress = singleAddress
                    defaultAddress!!.isSelected = true
                }
                // Worked example: [A primary, B default, C secondary] gives primary [A], secondary
                // [B, C] and default B; with no default flag, [A primary, C primary] leaves
                // defaultAddress as C, the last primary seen.
                primaryAddresses.add(singleAddress)
            } else {
                secondaryAddresses.add(singleAddress)
            }
        }
        // defaultAddress stays null when no address is flagged default and none is primary.
        view.populateAddress(primaryAddresses, secondaryAddresses, defaultAddress)
    }

    fun getAddressFromPostCode(postCode: String) {
        // Like the list methods, this dereferences addview.context with !!, so it needs an
        // attached add screen.
        if (!addview.context!!.isInternetAvailable()) {
            addview.internetNotAvailable()
            return
        }
        addview.showLoadingIndicator(true)
        val disposable =
            idealPostApi.getAddressBasedOnCode(postCode, "YOUR_IDEAL_POSTCODES_API_KEY").observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                onError = {
                    if (it is HttpException) {
                        if (addview.context != null) {
                            // Only an HttpException carries a response body to parse; when there
                            // is no response, or parsing yields null, the indicator is hidden and
                            // no other callback runs.
                            val idealPostCodeError: GetAddressFromIdealPostCode? = if (it?.response() != null) {
                                IdealPostCodeApiError.getError(idealRetrofit, it?.response()!!)
                            } else {
                                null
                            }
                            addview.showLoadingIndicator(false)
                            idealPostCodeError?.let { error ->
                                if (error.statusCode == 4040) {
                                    addview.showEmptyDataView(true)
                                    addview.showAddressSelection(false)
                                } else {
                                    Timber.d("Error message is ${it.message}")
                                    addview.internalServer()
                                }

                            }
                        }
                    } else {
                        // Non-HTTP failures get the same split as the other requests:
                        // UnknownHostException means no internet, anything else means a server
                        // error.
                        if (addview.context != null) {
                            addview.showLoadingIndicator(false)
                            if (it is UnknownHostException) addview.internetNotAvailable() else addview.internalServer()
                        }
                    }

                    it.printStackTrace()
                },
                onNext = {
                    addview.showLoadingIndicator(false)
                    if (it.statusCode == 2000) {
                        // Only statusCode 2000 shows the selection list and passes resultList,
                        // which may be null by the AddView signature; any other code is only
                        // logged, after the indicator has already been hidden.
                        addview.showEmptyDataView(false)
                        addview.showAddressSelection(true)
                        addview.setIdealPostCodeResponse(it.resultList)
                    } else {
                        Timber.d("Error message is ${it.message}")
                    }
                }
            )
        disposables.add(disposable)
    }


    fun createNewAddress(countryCode: String, phone: String, addressLineOne: String,
                         addressLineTwo: String, addressLineThree: String, city: String,
                         postCode: String, name: String, isDefault: Boolean) {

        // Checks run in this order: connectivity, then phone length, and only then the loading
        // indicator, so a rejected phone number never shows a spinner.
        if (!addview.context!!.isInternetAvailable()) {
            addview.internetNotAvailable()
            return
        }
        if (!phone.isValidLengthOfPhoneNumber()) {
            addview.displayMessage(addview.context!!.string_(R.string.error_invalid_phone_number))
            return
        }
        addview.showLoadingIndicator(true)
        val parameters = JsonObject()
        val addressObject = JsonObject()
        // The phone value is countryCode directly followed by whatever validatePhoneNumber
        // returns, with no separator between them.
        addressObject.addProperty(ApiKeys.keyPhone, countryCode + phone.validatePhoneNumber())
        addressObject.addProperty(ApiKeys.keyLine1, addressLineOne)
        addressObject.addProperty(ApiKeys.keyLine2, addressLineTwo)
        addressObject.addProperty(ApiKeys.keyLine3, addressLineThree)
        addressObject.addProperty(ApiKeys.keyPincode, postCode)
        addressObject.addProperty(ApiKeys.keyTown, city)
        addressObject.addProperty(ApiKeys.keyName, name)
        addressObject.addProperty(ApiKeys.keyIsDefault, isDefault)
        // The request body nests every field under a single address object, shaped as {address:
        // {phone, lines, pincode, town, name, isDefault}} using the ApiKeys names.
        parameters.add(ApiKeys.keyAddress, addressObject)
        val disposable = api.addNewAddress(userHolder.token!!, parameters).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                onError = {
                    it.printStackTrace()
                    if (addview.context != null) {
                        addview.showLoadingIndicator(false)
                        if (it is UnknownHostException) {
                            addview.internetNotAvailable()
                        } else {
                            addview.internalServer()
                        }
                    }
                },
                onNext = {
                    when (it.status) {
                        HttpURLConnection.HTTP_OK -> {
                            addview.showLoadingIndicator(false)
                            // If data is null or has no address member, get yields null and
                            // Kotlin's nullable toString passes the literal string "null" to
                            // newAddressSavedSuccess.
                            addview.newAddressSavedSuccess(it.data?.asJsonObject?.get("address").toString())
                        }
                        // Only these three error statuses and 200 are matched; any other status
                        // matches no branch, so no view callback runs.
                        HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_NOT_FOUND -> {
                            addview.showLoadingIndicator(false)
                            addview.displayMessage(it.message)
                        }
                    }
                }
        )
        disposables.add(disposable)
    }

    // isFromAddressList decides which screen receives every callback in this method, including the
    // connectivity check, validation message, spinner and result.
    fun updateAddress(addressId: Int, countryCode: String, phone: String, addressLineOne: String,
                      addressLineTwo: String, addressLineThree: String, city: String,
                      postCode: String, name: String, isDefault: Boolean, isFromAddressList: Boolean) {

        if (isFromAddressList) {
            if (!view.context!!.isInternetAvailable()) {
                view.internetNotAvailable()
                return
            }
        } else {
            if (!addview.context!!.isInternetAvailable()) {
                addview.internetNotAvailable()
                return
            }
        }
        // The error message is looked up through a nullable context, so without a context nothing
        // is shown, but the method still returns without sending.
        if (!phone.isValidLengthOfPhoneNumber()) {
            if (isFromAddressList) {
                view.context?.string_(R.string.error_invalid_phone_number)?.let {
                    view.displayMessage(it)
                }
            } else {
                addview.context?.string_(R.string.error_invalid_phone_number)?.let {
                    addview.displayMessage(it)
                }
            }
            return
        }
        if (isFromAddressList) {
            view.showLoadingIndicator(true)
        } else {
            addview.showLoadingIndicator(true)
        }
        val parameters = JsonObject()
        val addressObject = JsonObject()
        addressObject.addProperty(ApiKeys.keyPhone, countryCode + phone.validatePhoneNumber())
        addressObject.addProperty(ApiKeys.keyLine1, addressLineOne)
        addressObject.addProperty(ApiKeys.keyLine2, addressLineTwo)
        addressObject.addProperty(ApiKeys.keyLine3, addressLineThree)
        addressObject.addProperty(ApiKeys.keyPincode, postCode)
        addressObject.addProperty(ApiKeys.keyTown, city)
        addressObject.addProperty(ApiKeys.keyName, name)
        addressObject.addProperty(ApiKeys.keyIsDefault, isDefault)
        parameters.add(ApiKeys.keyAddress, addressObject)

        val disposable = api.updateAddress(userHolder.token!!, addressId, parameters).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                onError = {
                    it.printStackTrace()
                    if (isFromAddressList) {
                        if (view.context != null) {
                            view.showLoadingIndicator(false)
                            if (it is UnknownHostException) {
                                view.internetNotAvailable()
                            } else {
                                view.internalServer()
                            }
                        }
                    } else {
                        if (addview.context != null) {
                            addview.showLoadingIndicator(false)
                            if (it is UnknownHostException) {
                                addview.internetNotAvailable()
                            } else {
                                addview.internalServer()
                            }
                        }
                    }
                },
                onNext = {
                    when (it.status) {
                        HttpURLConnection.HTTP_OK -> {
                            if (isFromAddressList) {
                                // The list screen gets the analytics event and the success
                                // callback; the result is not passed back, so that screen does its
                                // own refreshing.
                                view.captureAnalyticsForUpdateAddress()

                                view.addressSavedSuccess()
                            } else {
                                addview.captureAnalyticsForUpdateAddress()
                                addview.showLoadingIndicator(false)
                                // On the add screen the updated Address is rebuilt from this
                                // method's own arguments, with the same combined phone value sent
                                // in the request, rather than read from the response body.
                                val previouslyAddedAddress = Address(addressId, name, countryCode + phone.validatePhoneNumber(),
                                        countryCode, phone.validatePhoneNumber(), addressLineOne, addressLineTwo, addressLineThree,
                                        city, postCode, false, isDefault, null, false)
                                addview.addressSavedSuccess(previouslyAddedAddress)
                            }
                        }
                        HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_NOT_FOUND -> {
                            if (isFromAddressList) {
                                view.showLoadingIndicator(false)
                                view.displayMessage(it.message)
                            } else {
                                addview.showLoadingIndicator(false)
                                addview.displayMessage(it.message)
                            }
                        }
                    }
                }
        )
        disposables.add(disposable)
    }

    // Follows the same screen routing as updateAddress, but has no validation and no request body,
    // only the token and addressId.
    fun deleteAddress(addressId: Int, isFromAddressList: Boolean) {
        if (isFromAddressList) {
            if (!view.context!!.isInternetAvailable()) {
                view.internetNotAvailable()
                return
            }
        } else {
            if (!addview.context!!.isInternetAvailable()) {
                addview.internetNotAvailable()
                return
            }
        }
        if (isFromAddressList) {
            view.showLoadingIndicator(true)
        } else {
            addview.showLoadingIndicator(true)
        }
        val disposable = api.deleteAddress(userHolder.token!!, addressId).observeOn(AndroidSchedulers.mainThread()).subscribeBy(

                onError = {
                    it.printStackTrace()
                    if (isFromAddressList) {
                        if (view.context != null) {
                            view.showLoadingIndicator(false)
                            if (it is UnknownHostException) {
                                view.internetNotAvailable()
                            } else {
                                view.internalServer()
                            }
                        }
                    } else {
                        if (addview.context != null) {
                            addview.showLoadingIndicator(false)
                            if (it is UnknownHostException) {
                                addview.internetNotAvailable()
                            } else {
                                addview.internalServer()
                            }
                        }
                    }
                },
                onNext = {
                    when (it.status) {
                        HttpURLConnection.HTTP_OK -> {
                            if (isFromAddressList) {
                                view.addressSavedSuccess()
                            } else {
                                addview.showLoadingIndicator(false)
                                // Calls the AddView overload with no argument, so it relies on the
                                // null default declared on addressSavedSuccess.
                                addview.addressSavedSuccess()
                            }
                        }
                        HttpURLConnection.HTTP_INTERNAL_ERROR, HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_NOT_FOUND -> {
                            if (isFromAddressList) {
                                view.showLoadingIndicator(false)
                                view.displayMessage(it.message)
                            } else {
                                addview.showLoadingIndicator(false)
                                addview.displayMessage(it.message)
                            }
                        }
                    }
                }
        )
        disposables.add(disposable)
    }

    // clear disposes the current subscriptions, and dispose then marks the container disposed, so
    // any subscription added by a later call is disposed as soon as it is added and its result is
    // never delivered.
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }

    // Callbacks for the address list screen; a null context makes the presenter's error handlers
    // skip all UI updates.
    interface View {
        fun populateAddress(primaryAddressList: ArrayList<Address>, secondaryAddressList: ArrayList<Address>,
                            selectedAddress: Address?)

        val context: Context?
        fun showLoadingIndicator(isShow: Boolean)
        fun noAddressFound(isShow: Boolean)
        fun showAddressListView()
        fun displayMessage(message: String)
        fun internalServer()
        fun addressSavedSuccess()
        fun captureAnalyticsForUpdateAddress()
        fun internetNotAvailable()
    }

    // Callbacks for the add/edit address screen; addressSavedSuccess defaults its argument to null
    // so deletes can report success without an address.
    interface AddView {
        fun populateAddAddressFields(addressComponents: ArrayList<AddressComponents>)
        fun setIdealPostCodeResponse(addressList: List<IdealPostCodeAddressModel>?)
        fun showAddressSelection(isShow: Boolean)
        fun showEmptyDataView(isShow: Boolean)
        val context: Context?
        fun showLoadingIndicator(isShow: Boolean)
        fun newAddressSavedSuccess(address: String?)
        fun addressSavedSuccess(address: Address? = null)
        fun displayMessage(message: String)
        fun internalServer()
        fun captureAnalyticsForUpdateAddress()
        fun internetNotAvailable()
    }
}
