/*
 * Loads and saves a user's notification and time settings through the injected endpoint and
 * reports each outcome to a View. `injectView` must run before any other call, because every
 * method reads the lateinit `view`. `showSettings` fetches both settings at once and merges them.
 * The two setters post changes and then re-fetch only the part they changed, through the private
 * getters. Every subscription goes into the shared `disposables`, which `safeDispose` releases. A
 * response status of 200 counts as success, and anything else is shown as the response message.
 */
package com.dalredex.patient.ui.settings

import android.content.Context
import android.os.Bundle
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.GlobalResponse
import com.dalredex.patient.ui.settings.model.SettingResponse
import com.dalredex.patient.ui.settings.model.ShowNotificationSettingResponse
import com.dalredex.patient.ui.settings.model.ShowTimeSettingResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

/**
 * The constructor injects `api`, and field injection sets `userHolder`. Both must be set before
 * any method runs, since each network call dereferences the token with `!!`.
 */
class SettingsPresenter @Inject constructor(private val api: AppEndPoint) {
    /**
     * Supplies the token for every call and the `userid` for the time-settings fetch; a null token
     * throws `NullPointerException` when a request is built.
     */
    @Inject
    lateinit var userHolder: UserHolder
    /**
     * Collects every subscription made here so that `safeDispose` can cancel them all together.
     */
    val disposables = CompositeDisposable()

    /**
     * Reading this before `injectView` throws `UninitializedPropertyAccessException`.
     */
    private lateinit var view: View

    fun injectView(view: View) {
        this.view = view
    }

    fun showSettings() {
        // These locals are written inside the zip combiner and read later in `onNext`. The
        // combiner runs before `onNext` for the same emission, so `onNext` always sees the
        // statuses from the current pair.
        var statusCodeNotification = 0
        var statusCodeTime = 0
        var message = ""

        // A null context makes this method do nothing: no request is sent and no indicator is
        // shown.
        view.context?.let {
            if (!it.isInternetAvailable()) {
                view.internetNotAvailable()
            } else {
                // The order of insertion matters, because the combiner reads index 0 as the
                // notification response and index 1 as the time response.
                val listOfSettings = ArrayList<Observable<GlobalResponse>>()
                listOfSettings.add(api.getNotificationSettings(userHolder.token!!))
                listOfSettings.add(api.getTimeSettings(userHolder.token!!, userHolder.userid))
                view.showLoadingIndicator(true)
                // Zip waits for one response from each call before combining them. If either call
                // fails, the whole stream goes to `onError` and the combiner never runs.
                Observable.zip(
                    listOfSettings,
                    Function<Array<Any>, SettingResponse> {
                        // A status stays at its initial 0 only if the combiner never runs;
                        // otherwise it holds the server's code.
                        statusCodeNotification = (it[0] as GlobalResponse).status
                        statusCodeTime = (it[1] as GlobalResponse).status
                        // The failing call's message is kept, the notification call's if both
                        // fail.
                        message = ((if (statusCodeNotification != 200) it[0] else it[1]) as GlobalResponse).message

                        // Both payloads are parsed even when a status is not 200; the merged
                        // result is used only when both statuses are 200.
                        var notificationSettingsResponse = Gson().fromJson(
                            (it[0] as GlobalResponse).data,
                            ShowNotificationSettingResponse::class.java
                        )
                        var timeSettingResponse = Gson().fromJson(
                            (it[1] as GlobalResponse).data,
                            ShowTimeSettingResponse::class.java
                        )
                        SettingResponse(notificationSettingsResponse, timeSettingResponse)
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = { error ->
                            error.printStackTrace()
                            view.context?.let { context ->
                                view.showLoadingIndicator(false)
                                // An `UnknownHostException` is treated as missing connectivity,
                                // and every other failure is shown as a server error.
                                if (error is UnknownHostException)
                                    view.internetNotAvailable()
                                else
                                    view.internalServer()
                            }
                        },
                        onNext = {
                            view.showNoInternetView(false)
                            view.showLoadingIndicator(false)
                            if (200 != statusCodeNotification || 200 != statusCodeTime) {
                                // This branch runs if either call is not 200. For example, with
                                // statuses 200 and 404 it shows the time call's message.
                                view.displayMessage(message)
                            } else {
                                // Both calls returned 200, so the merged notification and time
                                // settings go to the view in one update.
                                view.setSettingAttributes(it)
                            }
                        }
                    )
                    .addTo(disposables)
            }
        }

    }

    /**
     * Sends all seven notification flags in one request. On success it records analytics and
     * re-fetches the notification settings so the screen shows what the server stored.
     */
    fun setNotificationSetting(
        isTextMessageEnable: Boolean, isEmailEnable: Boolean,isPhoneEnable: Boolean,
        isPushNotificationEnable: Boolean,isMedicationReminderEnable:Boolean,
        isPostBoxEnable:Boolean,isThirdPartyEnable: Boolean, analyticsBundle: Bundle
    ) {
        view.context?.let {
            if (!it.isInternetAvailable()) {
                view.internetNotAvailable()
            } else {
                view.showLoadingIndicator(true)
                // Each flag goes under its own key from `ApiKeys`; the request always carries all
                // seven, whether each is true or false.
                val jsonObject = JsonObject()
                jsonObject.addProperty(ApiKeys.keyIsnotifyBySms, isTextMessageEnable)
                jsonObject.addProperty(ApiKeys.keyIsNotifyByEmail, isEmailEnable)
                jsonObject.addProperty(ApiKeys.keyIsNotifyByPhone, isPhoneEnable)
                jsonObject.addProperty(ApiKeys.keyIsNotifyByPushNotification, isPushNotificationEnable)
                jsonObject.addProperty(ApiKeys.keyIsNotifyByMedicationReminder, isMedicationReminderEnable)
                jsonObject.addProperty(ApiKeys.keyIsNotifyByPostbox, isPostBoxEnable)
                jsonObject.addProperty(ApiKeys.keyIsNotifyByThirdParty, isThirdPartyEnable)
                api.setNotificationSetting(userHolder.token!!, jsonObject)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = { error ->
                            error.printStackTrace()
                            view.context?.let { context ->
                                view.showLoadingIndicator(false)
                                if (error is UnknownHostException)
                                    view.internetNotAvailable()
                                else
                                    view.internalServer()
                            }
                        },
                        onNext = {
                            if (it.status != 200) {
                                // Only the failure path hides the indicator here. On success it
                                // stays visible until `getNotificationSetting` finishes.
                                view.showLoadingIndicator(false)
                                view.displayMessage(it.message)
                            } else {
                                view.captureAnalyticsForNotificationSettings(analyticsBundle)
                                // This second request's result is what refreshes the view; the
                                // save response body itself is not applied.
                                getNotificationSetting()
                            }
                        }
                    )
                    .addTo(disposables)
            }
        }
    }

    /**
     * Runs only after a successful save. It does no connectivity check of its own and hides the
     * indicator that the setter left visible.
     */
    private fun getNotificationSetting() {
        api.getNotificationSettings(userHolder.token!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { error ->
                    error.printStackTrace()
                    view.context?.let {
                        view.showLoadingIndicator(false)
                        if (error is UnknownHostException)
                            view.internetNotAvailable()
                        else
                            view.internalServer()
                    }
                },
                onNext = {
                    view.showNoInternetView(false)
                    view.showLoadingIndicator(false)
                    if (it.status != 200) {
                        view.displayMessage(it.message)
                    } else {
                        // The `data` field of the response is parsed into the notification model
                        // and passed straight to the view.
                        var notificationResponse = Gson().fromJson(
                            it.data,
                            ShowNotificationSettingResponse::class.java
                        )
                        view.setNotificationSettingAttributes(notificationResponse)
                    }
                }
            )
            .addTo(disposables)
    }

    /**
     * Saves either four custom times or a reset to defaults. On success it records the matching
     * analytics event and re-fetches the time settings.
     */
    fun setTimeSetting(
        morningTime: String,
        noonTime: String,
        eveningTime: String,
        nightTime: String,
        analyticsBundle: Bundle?,
        isDefaultTime: Boolean = false
    ) {
        view.context?.let {
            if (!it.isInternetAvailable()) {
                view.internetNotAvailable()
            } else {
                view.showLoadingIndicator(true)
                val jsonObject = JsonObject()
                // When `isDefaultTime` is true, only the default flag is sent and the four time
                // arguments are ignored. When it is false, only the four times are sent.
                if (isDefaultTime) {
                    jsonObject.addProperty(ApiKeys.keySetDefault, isDefaultTime)
                } else {
                    jsonObject.addProperty(ApiKeys.keyMorningTime, morningTime)
                    jsonObject.addProperty(ApiKeys.keyNoonTime, noonTime)
                    jsonObject.addProperty(ApiKeys.keyEveningTime, eveningTime)
                    jsonObject.addProperty(ApiKeys.keyNightTime, nightTime)
                }
                api.setTimeSetting(userHolder.token!!, jsonObject)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onError = { error ->
                            error.printStackTrace()
                            view.context?.let { context ->
                                view.showLoadingIndicator(false)
                                if (error is UnknownHostException)
                                    view.internetNotAvailable()
                                else
                                    view.internalServer()
                            }
                        },
                        onNext = {
                            if (it.status != 200) {
                                view.showLoadingIndicator(false)
                                view.displayMessage(it.message)
                            } else {
                                // The analytics event follows the request type: a default reset
                                // uses no bundle, and custom times pass `analyticsBundle`, which
                                // may be null.
                                if (isDefaultTime)
                                    view.captureAnalyticsForDefaultTimeSettings()
                                else
                                    view.captureAnalyticsForTimeSettings(analyticsBundle)

                                // This fetch hides the indicator left on by the setter and applies
                                // the stored times to the view.
                                getTimeSetting()
                            }
                        }
                    )
                    .addTo(disposables)
            }
        }
    }

    /**
     * Like `getNotificationSetting`, it runs only after a successful save, skips the connectivity
     * check and also needs `userid`.
     */
    private fun getTimeSetting() {
        api.getTimeSettings(userHolder.token!!, userHolder.userid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = { error ->
                    error.printStackTrace()
                    view.context?.let {
                        view.showLoadingIndicator(false)
                        if (error is UnknownHostException)
                            view.internetNotAvailable()
                        else
                            view.internalServer()
                    }
                },
                onNext = {
                    view.showNoInternetView(false)
                    view.showLoadingIndicator(false)
                    if (it.status != 200) {
                        view.displayMessage(it.message)
                    } else {
                        var timeSettingResponse = Gson().fromJson(
                            it.data,
                            ShowTimeSettingResponse::class.java
                        )
                        view.setTimeSettingAttributes(timeSettingResponse)
                    }
                }
            )
            .addTo(disposables)
    }

    /**
     * `clear` cancels the current subscriptions. `dispose` then marks the container as disposed,
     * and any later `addTo` disposes the new subscription at once, so this presenter cannot run
     * requests after this call.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }

    /**
     * The screen implements this contract; every callback is invoked on the Android main thread
     * through `observeOn`.
     */
    interface View {
        /**
         * When this returns null, the public methods do nothing and the error handlers skip all
         * view updates, so the indicator can stay visible.
         */
        val context: Context?
        fun showLoadingIndicator(isShow: Boolean)
        /**
         * Passing false hides the no-internet view; every successful fetch does this before
         * showing data.
         */
        fun showNoInternetView(visibility: Boolean)
        fun internetNotAvailable()
        fun internalServer()
        fun displayMessage(message: String)
        /**
         * Receives the merged result of `showSettings`, and only when both calls returned 200.
         */
        fun setSettingAttributes(settingResponse: SettingResponse)
        fun setNotificationSettingAttributes(notificationSettingResponse: ShowNotificationSettingResponse)
        fun setTimeSettingAttributes(timeSettingResponse: ShowTimeSettingResponse)
        /**
         * Called only after the server accepts the notification change, before the refresh starts.
         */
        fun captureAnalyticsForNotificationSettings(analyticsBundle: Bundle)
        fun captureAnalyticsForTimeSettings(analyticsBundle: Bundle?)
        fun captureAnalyticsForDefaultTimeSettings()
    }
}
