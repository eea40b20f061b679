/*
 * Drives an in-app notification list by fetching pages of notifications, marking notifications as
 * read, and reporting each outcome to an attached View. Every request checks connectivity through
 * the view's context first. It then subscribes to an endpoint call observed on the Android main
 * thread and adds that subscription to one shared CompositeDisposable. injectView must run before
 * any request, and safeDispose ends all pending work. Paging state lives in nextPage, which is
 * refreshed from the X-Pagination response header after each successful fetch.
 */
package com.dalredex.patient.ui.notification.inappnotification

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.PaginationModel
import com.dalredex.patient.ui.notification.inappnotification.model.InAppNotificationModel
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

class InAppNotificationPresenter @Inject constructor(val api: AppEndPoint) {

    private lateinit var mView: View
    val disposables = CompositeDisposable()
    /**
     * Starts at "1", so the first fetch asks for page one. Once a response header yields a null
     * next page, getNotification stops sending requests.
     */
    var nextPage: String? = "1"
    @Inject
    lateinit var userHolder: UserHolder

    /**
     * Must be called before any other method, because every request reads the lateinit mView
     * first.
     */
    fun injectView(view: View) {
        mView = view
    }
    fun getNotification(needToShowProgress: Boolean = false) {

        // The non-null assertion throws if the view currently has no context.
        if (!mView.context!!.isInternetAvailable()) {
            mView.internetNotAvailable()
            return
        }

        // A null nextPage means no pages remain, so nothing is requested and no indicator is
        // shown.
        nextPage?.let {
            mView.showLoadingMoreIndicator(true)
            if (needToShowProgress) {
                mView.showLoadingIndicator(true)
            }

            // The stored page text is parsed as an Int, so a non-numeric value throws here. The
            // token assertion throws when no user token is held.
            val observable = api.getInAppNotifications(userHolder.token!!,
                Integer.parseInt(nextPage!!))
                    .observeOn(AndroidSchedulers.mainThread())

           // Errors reach the view only while it still has a context. UnknownHostException is
           // reported as no connectivity, and any other error as a server failure.
           val subscriber = observable.subscribeBy(
                    onError = {
                        it.printStackTrace()
                        if (mView.context != null) {
                            mView.showLoadingMoreIndicator(false)
                            if (needToShowProgress) {
                                mView.showLoadingIndicator(false)
                            }
                            if (it is UnknownHostException) {
                                mView.internetNotAvailable()
                            } else {
                                mView.internalServer()
                            }
                        }
                    },
                    onNext = {

                        mView.showLoadingMoreIndicator(false)

                        if (needToShowProgress) {
                            mView.showLoadingIndicator(false)
                        }
                        val statusCode = it.body()?.status
                        when (statusCode) {
                            // The status checked here is the one in the response body, not the
                            // HTTP code.
                            200 -> {
                                mView.showNotificationView(true)
                                // The header is parsed into PaginationModel, and its nextPage
                                // becomes the page for the next call. For example, after page 1 a
                                // header carrying nextPage "2" makes the next getNotification
                                // request page 2.
                                val pageNumber = Gson().fromJson(it.headers().get("X-Pagination"),
                                        PaginationModel::class.java)

                                nextPage = pageNumber.nextPage
                                val newNotification = it.body()?.data?.toString()

                                // An empty page is detected by comparing the data element's JSON
                                // text with "[]". Any other text is parsed as a list of
                                // InAppNotificationModel and handed to the view.
                                if (newNotification == "[]")
                                    mView.noNotificationFound(true)
                                else {
                                    val notificationType = object : TypeToken<ArrayList<InAppNotificationModel>>() {}.type
                                    val newNotifications = Gson().fromJson<ArrayList<InAppNotificationModel>>(newNotification, notificationType)
                                    mView.populateNotificationData(newNotifications)
                                }
                            }
                            // These statuses show the server message. Any status not listed only
                            // hides the indicators.
                            404, 500, 403 -> {
                                mView.showNotificationView(true)
                                mView.displayMessage(it.body()?.message)
                            }
                        }

                    }

            )
            disposables.add(subscriber)
        }
    }
    /**
     * Sends the same isRead=true update as updateNotification, but a successful reply changes
     * nothing on the view. Only the listed error statuses surface a message.
     */
    fun updateNotificationupdatestatus(notificationId: String, position: Int, needToShowProgress: Boolean = false) {
        if (!mView.context!!.isInternetAvailable()) {
            mView.internetNotAvailable()
            return
        }

        if (needToShowProgress)
            mView.showLoadingIndicator(true)

        val request = JsonObject()
        request.addProperty(ApiKeys.keyIsRead, true)
        val observable = api.updateInAppNotificationStatus(userHolder.token!!, notificationId, request)
                .observeOn(AndroidSchedulers.mainThread())
        val subscriber = observable.subscribeBy(
                onError = {
                    it.printStackTrace()
                    if (mView.context != null) {
                        if (needToShowProgress) {
                            mView.showLoadingIndicator(false)
                        }
                        if (it is UnknownHostException) {
                            mView.internetNotAvailable()
                        } else {
                            mView.internalServer()
                        }
                    }
                },
                onNext = {

                    if (needToShowProgress)
                        mView.showLoadingIndicator(false)

                    when (it.status) {
                        // A 200 reply falls through this when without any action.
                        403, 404, 500 -> mView.displayMessage(it.message)

                    }
                }
        )

        disposables.add(subscriber)

    }

    /**
     * Marks notificationId as read by sending a JSON body whose read key is true. On a 200 status
     * the view is told to refresh the item at position.
     */
    fun updateNotification(notificationId: String, position: Int, needToShowProgress: Boolean = false) {
        if (!mView.context!!.isInternetAvailable()) {
            mView.internetNotAvailable()
            return
        }

        if (needToShowProgress)
            mView.showLoadingIndicator(true)

        val request = JsonObject()
        request.addProperty(ApiKeys.keyIsRead, true)
        val observable = api.updateInAppNotificationStatus(userHolder.token!!, notificationId, request)
                .observeOn(AndroidSchedulers.mainThread())
        val subscriber = observable.subscribeBy(
                onError = {
                    it.printStackTrace()
                    if (mView.context != null) {
                        if (needToShowProgress) {
                            mView.showLoadingIndicator(false)
                        }
                        if (it is UnknownHostException) {
                            mView.internetNotAvailable()
                        } else {
                            mView.internalServer()
                        }
                    }
                },
                onNext = {

                    if (needToShowProgress)
                        mView.showLoadingIndicator(false)

                    when (it.status) {
                        // position is passed back unchanged, so it must still match the adapter
                        // row when the reply arrives.
                        200 -> mView.updateNotificationItem(position)
                        500, 403, 404 -> mView.displayMessage(it.message)
                    }
                }
        )

        disposables.add(subscriber)

    }

    /**
     * After dispose, RxJava disposes any subscription added to this container, so later requests
     * are cancelled as soon as they start.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }

    /**
     * This is the contract the screen implements. Every callback made inside a subscription runs
     * on the main thread.
     */
    interface View {
        /**
         * A null context stands for a view without a context. Error handlers skip view updates in
         * that case, and a new request would throw at its connectivity check.
         */
        val context: Context?

        fun showLoadingIndicator(isShow: Boolean)

        fun showLoadingMoreIndicator(isShow: Boolean)

        fun populateNotificationData(response: ArrayList<InAppNotificationModel>)

        fun internalServer()

        fun internetNotAvailable()

        fun showNotificationView(isShow: Boolean)

        fun noNotificationFound(isShow: Boolean)

        fun updateNotificationItem(position: Int)

        fun displayMessage(message:String?)

    }
}
