/*
 * Adds two things on top of EditProfilePresenter: the address object for the profile update, and
 * the postcode look-up. injectView must run before either method, since both reach the lateinit
 * view. The look-up reports back through the view's loading, empty-data, error and result
 * callbacks on the main thread. Its subscription joins the inherited disposables.
 */
package com.dalredex.patient.ui.profile

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.injections.namedqualifier.PostCodeInterceptor
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.endpoints.IdealPostCodeEndPoint
import com.dalredex.patient.shareddata.provider.IdealPostCodeApiError
import com.dalredex.patient.ui.addressmanager.model.GetAddressFromIdealPostCode
import com.dalredex.patient.ui.addressmanager.model.IdealPostCodeAddressModel
import com.dalredex.patient.ui.records.EditProfilePresenter
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject
import retrofit2.HttpException
import retrofit2.Retrofit

/**
 * Presenter of ProfileDetailActivity: the edit profile screen's profile, picture and ID-document
 * calls (EditProfilePresenter), plus the address in the profile update and the postcode look-up
 * that fills it.
 */
class ProfileDetailPresenter @Inject constructor(
    api: AppEndPoint,
    private val idealPostApi: IdealPostCodeEndPoint,
    @PostCodeInterceptor private val idealRetrofit: Retrofit
) : EditProfilePresenter(api) {

    private lateinit var view: View

    /**
     * This is an overload, not an override. The parent gets the same object through
     * super.injectView, and this class keeps its own reference typed as its own View so the
     * postcode callbacks are reachable.
     */
    fun injectView(view: View) {
        super.injectView(view)
        this.view = view
    }

    fun updateUserProfile(
        firstName: String,
        lastName: String,
        email: String,
        gender: String,
        dateOfBirth: String,
        addressLine1: String,
        addressLine2: String,
        city: String,
        postCode: String,
        heightCategory: String?,
        heightFeetMeterValue: String?,
        heightInchCmValue: String?,
        weightCategory: String?,
        weightStoneKg: String?,
        weightPound: String?,
        bmi: String,
        bloodPressure: String,
        alcohol: String,
        smoke: String,
        surgeryId: Int,
        age: String?
    ) {
        // The address goes only when the patient has filled it in.
        var address: JsonObject? = null
        if (addressLine1.isNotBlank() || postCode.isNotBlank()) {
            address = JsonObject()
            address.addProperty(ApiKeys.keyLine1, addressLine1)
            address.addProperty(ApiKeys.keyLine2, addressLine2)
            address.addProperty(ApiKeys.keycity, city)
            address.addProperty(ApiKeys.keyPostCode, postCode)
        }
        // This resolves to the inherited overload that takes the nullable address JsonObject as
        // its last argument, so it is not a recursive call. The four address strings reach it only
        // inside that object.
        updateUserProfile(
            firstName, lastName, email, gender, dateOfBirth, heightCategory, heightFeetMeterValue,
            heightInchCmValue, weightCategory, weightStoneKg, weightPound, bmi, bloodPressure, alcohol,
            smoke, surgeryId, age, address
        )
    }

    fun getAddressFromPostCode(postCode: String) {
        // The check runs before the loading indicator is shown, so an offline request only reports
        // no internet.
        if (!isInternetAvailable(view.getContext()!!)) {
            view.internetNotAvailable()
            return
        }
        view.showLoadingIndicator(true)
        val disposable =
            idealPostApi.getAddressBasedOnCode(postCode, "YOUR_IDEAL_POSTCODES_API_KEY")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                        if (view.getContext() != null) {
                            // Reached only while the view still returns a context. Otherwise the
                            // error is dropped and the loading indicator is left as it was.
                            view.showLoadingIndicator(false)
                            if (it is HttpException) {
                                // The error body has the look-up's own format; code 4040 means
                                // the postcode is unknown.
                                val error: GetAddressFromIdealPostCode? = it.response()?.let { response ->
                                    IdealPostCodeApiError.getError(idealRetrofit, response)
                                }
                                // Any other HTTP error, or an error body that cannot be read
                                // (error is null), just hides the loading indicator.
                                if (error?.statusCode == 4040) {
                                    view.getContext()?.let { context ->
                                        view.showEmptyDataView(true, context.string_(R.string.error_invalid_postcode))
                                    }
                                }
                            } else if (it is UnknownHostException) {
                                // A failed host lookup is reported as no connection. Every other
                                // non-HTTP failure is reported as a server error.
                                view.internetNotAvailable()
                            } else {
                                view.internalServer()
                            }
                        }
                    },
                    onNext = {
                        view.showLoadingIndicator(false)
                        if (it.statusCode == 2000) {
                            // Only a statusCode of 2000 hands the list on, and it may be null. Any
                            // other code hides the loading indicator and changes nothing else.
                            view.setIdealPostCodeResponse(it.resultList)
                        }
                    }
                )
        disposables.add(disposable)
    }

    /**
     * getContext, showLoadingIndicator, internetNotAvailable and internalServer, used above, are
     * not declared here. They come through EditProfilePresenter.View.
     */
    interface View : EditProfilePresenter.View {
        fun displaySucessMessage(string: String)
        fun showEmptyDataView(isError: Boolean, message: String)
        fun setIdealPostCodeResponse(addressList: List<IdealPostCodeAddressModel>?)
    }
}
