/*
 * Runs the requests behind a profile-editing screen. Each public action checks connectivity, shows
 * a loading indicator and calls an AppEndPoint request with the stored token and user id. On the
 * main thread it then turns the envelope's status into View callbacks. Before any request, a View
 * must be attached with injectView and initValues must have been called, because the context check
 * and the credentials come from those two calls. Successful profile and picture updates also write
 * to UserHolder. Identity documents are turned into IdProofFileModel items for display. Every
 * subscription goes into one CompositeDisposable, which safeDispose ends when the screen goes
 * away.
 */
package com.dalredex.patient.ui.records

import android.content.Context
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.GlobalResponse
import com.dalredex.patient.shareddata.model.VerifiedUser
import com.dalredex.patient.ui.auth.model.UserResponse
import com.dalredex.patient.ui.auth.signup.model.IdProofFileModel
import com.dalredex.patient.ui.profile.model.DocumentResponse
import com.dalredex.patient.ui.profile.model.UploadDocumentResponse
import com.dalredex.patient.ui.profile.model.UserProfile
import com.dalredex.patient.ui.profile.model.UserProfileResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.Calendar
import javax.inject.Inject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The endpoint comes in through the constructor, but userHolder is field-injected. It can only be
 * read after the injector has filled it, not during construction.
 */
open class EditProfilePresenter @Inject constructor(private val api: AppEndPoint) {

    @Inject
    lateinit var userHolder: UserHolder
    /**
     * Set by injectView. Each request method reads view.getContext() before anything else, so
     * calling one before injectView throws UninitializedPropertyAccessException.
     */
    private lateinit var view: View
    /**
     * token stays empty and userId stays 0 until initValues copies them from userHolder. A request
     * sent before that carries these defaults.
     */
    private var token: String = ""
    private var userId: Int = 0
    /**
     * Collects every request subscription made below, so that safeDispose can end all pending
     * responses in one step.
     */
    val disposables = CompositeDisposable()

    fun injectView(view: View) {
        this.view = view
    }


    fun initValues() {
        // Throws NullPointerException when the holder has no token, so this must run only once a
        // token has been stored.
        token = userHolder.token!!
        userId = userHolder.userid

    }


    /**
     * Maps each server document to a display model one for one, in the same order. An empty input
     * returns an empty list.
     */
    fun convertIntoIdProofModel(idProofDocList: ArrayList<DocumentResponse>): ArrayList<IdProofFileModel> {
        val list: ArrayList<IdProofFileModel> = ArrayList()
        idProofDocList.forEach {
            // file stays null because the document already exists at existFileUrl, and every item
            // is marked Verified. isPDF is a case-sensitive substring test: a URL ending in id.pdf
            // gives true, while one ending in ID.PDF gives false.
            list.add(
                IdProofFileModel(
                    file = null,
                    isPDF = it.idProofFileUrl.contains(".pdf"),
                    fileStatus = "Verified",
                    existFileUrlId = it.id,
                    existFileUrl = it.idProofFileUrl
                )
            )
        }
        return list
    }

    fun uploadIdProofDocument(file: File, isPDF: Boolean, position: Int) {
        // getContext() is forced non-null here, so this throws if the view has no context. Without
        // connectivity the method returns before the loading indicator is shown.
        if (!isInternetAvailable(view.getContext()!!)) {
            view.internetNotAvailable()
            return
        }
        view.showLoadingIndicator(true)
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The part name is the literal document[0][file], and the original file name is kept. The
        // media type is application/pdf when isPDF is true and image/png for everything else.
        requestBody.addFormDataPart(
            name = "document" + "[0]" + "[file]",
            filename = file.name,
            body = RequestBody.create(
                if (isPDF) "application/pdf".toMediaTypeOrNull() else
                    "image/png".toMediaTypeOrNull(), file
            )
        )

        // The request carries the token and user id from initValues. The response is observed on
        // the main thread because every branch below touches the view.
        val disposable = api.uploadIdProfileDocument(
            token = token,
            userId = userId,
            requestBody = requestBody.build()
        ).observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    if (view.getContext() != null) {
                        // Runs only while the view still has a context. A failed upload removes
                        // the entry at position, so the view drops what it showed for this file.
                        view.removeIdProofDocument(position = position)
                        view.showLoadingIndicator(false)
                        // UnknownHostException, thrown when the host cannot be resolved, is
                        // reported as no internet. Every other error is reported as a server
                        // error.
                        if (it is UnknownHostException) {
                            view.internetNotAvailable()
                        } else {
                            view.internalServer()
                        }
                    }

                },
                onNext = {
                    when (it.status) {
                        // Analytics are recorded as soon as the status is 200, before the body is
                        // parsed.
                        200 -> {
                            view.captureAnalyticsEventsForProfileUpdate()
                            // A null parse of data is treated as a failure: the entry at position
                            // is removed and a server error is shown.
                            val response: UploadDocumentResponse? =
                                Gson().fromJson(it.data, UploadDocumentResponse::class.java)
                            view.showLoadingIndicator(false)
                            if (response != null) {
                                // Hands the view the parsed document list together with
                                // verifiedUser, which is taken from the response envelope rather
                                // than from data.
                                view.updateUploadedDocumentList(
                                    documentList = response.documentList,
                                    verifiedUser = it.verifiedUser
                                )
                            } else {
                                view.removeIdProofDocument(position = position)
                                view.internalServer()
                            }
                        }

                        // 500, 404 and every other status end the same way: the indicator is
                        // hidden, the server message is shown and the entry at position is
                        // removed. Only a parsed 200 keeps the entry.
                        500 -> {
                            view.showLoadingIndicator(false)
                            view.displayMessage(message = it.message)
                            view.removeIdProofDocument(position = position)
                        }
                        404 -> {
                            view.showLoadingIndicator(false)
                            view.displayMessage(message = it.message)
                            view.removeIdProofDocument(position = position)
                        }
                        else -> {
                            view.showLoadingIndicator(false)
                            view.displayMessage(message = it.message)
                            view.removeIdProofDocument(position = position)
                        }
                    }
                }
            )
        // Kept so that safeDispose can drop the response if the screen closes before it arrives.
        disposables.add(disposable)
    }

    fun deleteIdProofDocument(docId: Int, position: Int) {
        // Same precondition as the upload: the view must have a context, or the forced non-null
        // call throws.
        if (!isInternetAvailable(view.getContext()!!)) {
            view.internetNotAvailable()
            return
        }
        view.showLoadingIndicator(true)
        // Deletes by the server's document id, while position only identifies the row in the view.
        val disposable = api.deleteIdProfileDocument(token = token, documentId = docId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    if (view.getContext() != null) {
                        // Unlike the upload, a failed delete calls neither removeIdProofDocument
                        // nor successDeleteDocument, so the row stays as it is.
                        view.showLoadingIndicator(false)
                        if (it is UnknownHostException) {
                            view.internetNotAvailable()
                        } else {
                            view.internalServer()
                        }
                    }
                },
                onNext = {
                    view.captureAnalyticsEventsForProfileUpdate()
                    view.showLoadingIndicator(false)
                    when (it.status) {
                        200 -> {
                            // Only a 200 tells the view to remove the row at position.
                            view.successDeleteDocument(position)
                        }
                        // Other statuses, such as 401, hide the indicator and show no message.
                        403, 404, 500 -> {
                            view.displayMessage(it.message)
                        }
                    }

                }
            )
        disposables.add(disposable)
    }

    /**
     * Loads the profile for the userId and token set by initValues.
     */
    fun getUserProfile() {
        if (!isInternetAvailable(view.getContext()!!)) {
            view.internetNotAvailable()
            return
        }
        view.showLoadingIndicator(true)
        val disposable =
            api.getUserProfile(token = token, userId = userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                        if (view.getContext() != null) {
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
                            200 -> {
                                // The body is parsed from data, and the profile is handed to the
                                // view together with the envelope's verifiedUser.
                                val response =
                                    Gson().fromJson(it.data, UserProfileResponse::class.java)
                                view.showLoadingIndicator(false)
                                view.populateUserProfile(
                                    userProfile = response.profile,
                                    verifiedUser = it.verifiedUser
                                )
                            }
                            // 404 sends no message. Instead the view is told to populate from the
                            // user holder.
                            404 -> {
                                view.showLoadingIndicator(false)
                                view.populateUserHolder()
                            }
                            500 -> {
                                view.showLoadingIndicator(false)
                                view.displayMessage(message = it.message)
                            }
                        }

                    }
                )
        disposables.add(disposable)
    }

    /**
     * Only firstName, lastName, email, dateOfBirth, the six height and weight values,
     * bloodPressure, alcohol and smoke are checked below. gender and bmi are sent as given. age is
     * used only after a 200, and address is optional.
     */
    fun updateUserProfile(
        firstName: String,
        lastName: String,
        email: String,
        gender: String,
        dateOfBirth: String,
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
        age: String?,
        address: JsonObject? = null
    ) {

        if (!isInternetAvailable(view.getContext()!!)) {
            view.internetNotAvailable()
            return
        }
        // Passes only if the four strings are non-empty, the six height and weight values are
        // non-null, and none of the three choices is still the literal Select option. Otherwise
        // nothing is sent.
        if (firstName.isNotEmpty() && lastName.isNotEmpty() && email.isNotEmpty() && dateOfBirth.isNotEmpty() && heightCategory != null
            && weightCategory != null && heightInchCmValue != null && weightStoneKg != null && heightFeetMeterValue != null &&
            weightPound != null && bloodPressure != "Select option" && alcohol != "Select option" && smoke != "Select option"
        ) {
            // Clears any earlier field errors before the request goes out.
            view.setFirstNameError(false)
            view.setLastNameError(false)
            view.setDOBError(false)
            view.showLoadingIndicator(true)
            // Builds a body with a user object (name, email, gender) and a patient object (birth
            // date, height, weight, bmi, blood pressure, alcohol, smoke). An address object and a
            // surgery id are added only when supplied. Key names come from ApiKeys.
            val requestBody = JsonObject()
            val userObject = JsonObject()
            userObject.addProperty(ApiKeys.keyFirstName, firstName)
            userObject.addProperty(ApiKeys.keyLastName, lastName)
            userObject.addProperty(ApiKeys.keyEmail, email)
            // The request sends gender in lower case, so Male becomes male. The user holder later
            // receives gender exactly as passed.
            userObject.addProperty(ApiKeys.keyGender, gender.toLowerCase())
            requestBody.add(ApiKeys.keyUser, userObject)
            val patientObject = JsonObject()
            patientObject.addProperty(ApiKeys.keyDateOfBirth, dateOfBirth)
            patientObject.addProperty(ApiKeys.keyHeightCategory, heightCategory)
            patientObject.addProperty(ApiKeys.keyHeightValue1, heightFeetMeterValue)
            patientObject.addProperty(ApiKeys.keyHeightValue2, heightInchCmValue)
            patientObject.addProperty(ApiKeys.keyWeightCategory, weightCategory)
            patientObject.addProperty(ApiKeys.keyWeightValue1, weightStoneKg)
            patientObject.addProperty(ApiKeys.keyWeightValue2, weightPound)
            patientObject.addProperty(ApiKeys.keyBmi, bmi)
            patientObject.addProperty(ApiKeys.keyBloodPressure, bloodPressure)
            patientObject.addProperty(ApiKeys.keyAlcohol, alcohol)
            patientObject.addProperty(ApiKeys.keySmoke, smoke)
            requestBody.add(ApiKeys.keyPatient, patientObject)
            // With a null address the key is left out entirely rather than sent as null.
            address?.let { requestBody.add(ApiKeys.keyAddress, it) }
            // A surgeryId of -1 omits the key, while 0 or any other value is sent.
            if (surgeryId != -1) {
                requestBody.addProperty(ApiKeys.keySurgeryId, surgeryId)
            }



            val disposable =
                api.updateUserProfile(
                    requestBody = requestBody
                    , token = token
                    , userId = userId
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            if (view.getContext() != null) {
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
                                200 -> {
                                    view.captureAnalyticsEventsForProfileUpdate()
                                    view.showLoadingIndicator(false)
                                    // A null age is saved as an empty string, so the holder always
                                    // receives five values.
                                    if (age != null) {
                                        userHolder.saveUserProfile(
                                            email,
                                            firstName,
                                            lastName,
                                            gender,
                                            age
                                        )
                                    } else {
                                        userHolder.saveUserProfile(
                                            email,
                                            firstName,
                                            lastName,
                                            gender, ""
                                        )
                                    }
                                    // The success message needs a context to resolve the string,
                                    // so it is skipped if the view has detached.
                                    view.getContext()?.let { context ->
                                        val message =
                                            context.getString(R.string.text_profile_updated)
                                        view.displayMessage(message = message)
                                    }
                                }
                                // Other statuses are not handled here and leave the indicator as
                                // it is.
                                403, 404, 500 -> {
                                    view.showLoadingIndicator(false)
                                    view.displayMessage(message = it.message)
                                }
                            }

                        }
                    )
            disposables.add(disposable)
        } else {
            // Only these three fields get a field error. Failing the email, height, weight or
            // choice checks shows just the general mandatory-details message.
            if (firstName.isEmpty()) {
                view.setFirstNameError(true)
            }
            if (lastName.isEmpty()) {
                view.setLastNameError(true)
            }
            if (dateOfBirth.isEmpty()) {
                view.setDOBError(true)
            }
            // The message is skipped when the view has no context. The errors set above are still
            // applied.
            view.getContext()?.let {
                view.displayMessage(it.string_(R.string.error_mandatory_details_empty))
            }
        }
    }

    /**
     * Throws if the view has no context, because the connectivity check comes before the file
     * check.
     */
    fun uploadProfilePic(profilePic: File?) {
        if (!isInternetAvailable(view.getContext()!!)) {
            view.internetNotAvailable()
            return
        }

        // A null or missing file calls imageNotFound without sending a request or showing the
        // loading indicator.
        if (profilePic != null && profilePic.exists()) {
            val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
            // The picture is always sent as image/png, whatever the file's real format.
            val data: RequestBody = RequestBody.create("image/png".toMediaTypeOrNull(), profilePic)
            // The part uses the name without its extension, so me.png is sent as me.
            requestBody.addFormDataPart(ApiKeys.user_image, profilePic.nameWithoutExtension, data)
            view.showLoadingIndicator(true)

            val disposable =
                api.uploadProfilePic(token = token, requestBody = requestBody.build(), userId = userId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = {
                            it.printStackTrace()
                            if (view.getContext() != null) {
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
                                // 404 and 500 record analytics like 200, but only a 200 saves the
                                // image in the returned data. The message shown differs.
                                200, 404, 500 -> {
                                    view.captureAnalyticsEventsForProfileUpdate()
                                    view.captureAnalyticsEventsForProfilePicture()
                                    view.showLoadingIndicator(false)
                                    if (it.status == 200) {
                                        val uploadResponse =
                                            Gson().fromJson(it.data, UserResponse::class.java)
                                        // Stores the image value from the parsed user, so
                                        // UserHolder follows the server copy rather than the local
                                        // file.
                                        userHolder.saveUserProfilePicture(uploadResponse.user.image)
                                        view.getContext()?.let { context ->
                                            val message =
                                                context.getString(R.string.text_profile_updated)
                                            view.displayMessage(message = message)
                                        }

                                    } else {
                                        view.displayMessage(message = it.message)
                                    }
                                }
                            }
                        }
                    )
            disposables.add(disposable)
        } else {
            view.imageNotFound()
        }
    }

    /**
     * Calendar months are zero-based, so month 0 is January. The age is the difference in calendar
     * years, less one if today's month and day come before the birth month and day. Example: born
     * 18 July 2000; today is 29 May 2024. That gives 2024 - 2000 = 24, and because May comes
     * before July the result is "23".
     */
    fun getAge(yearValue: Int, month: Int, day: Int): String {
        val dob = Calendar.getInstance()
        val toDay = Calendar.getInstance()
        // set leaves the time-of-day fields at the current time, which is harmless because only
        // the year, month and day are compared. Calendar is lenient by default, so day 31 of month
        // 3 (April) rolls to 1 May before the comparison.
        dob.set(yearValue, month, day)

        var year = toDay.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
        if (toDay.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ||
            (toDay.get(Calendar.MONTH) == dob.get(Calendar.MONTH) &&
                    toDay.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))
        ) {
            year--
        }
        return year.toString()
    }

    /**
     * clear drops pending subscriptions, and dispose then makes the container dispose anything
     * added to it later at once. The presenter's requests therefore no longer deliver results
     * after this call.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()

    }

    /**
     * Callbacks arrive on the main thread. getContext returns null once the screen has gone, and
     * the error handlers check for that before touching the view.
     */
    interface View {
        fun setFirstNameError(isError: Boolean)
        fun setLastNameError(isError: Boolean)
        fun setDOBError(isError: Boolean)
        fun internetNotAvailable()
        fun internalServer()
        fun displayMessage(message: String)
        fun showLoadingIndicator(isShow: Boolean)
        fun successDeleteDocument(position: Int)
        fun populateUserHolder()
        fun removeIdProofDocument(position: Int)
        fun updateUploadedDocumentList(
            documentList: ArrayList<DocumentResponse>,
            verifiedUser: VerifiedUser
        )

        fun populateUserProfile(userProfile: UserProfile, verifiedUser: VerifiedUser)
        fun imageNotFound()
        fun captureAnalyticsEventsForProfileUpdate()
        fun captureAnalyticsEventsForProfilePicture()
        /**
         * The connectivity checks force this value to be non-null, while the response handlers
         * test it for null.
         */
        fun getContext(): Context?
    }
}
