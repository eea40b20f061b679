/*
 * Sends patient feedback to the server and reports the result to an attached view. Call injectView
 * before addFeedback, or the lateinit mBaseView throws, and userHolder must already be injected
 * with a non-null token. addFeedback checks connectivity, shows the loading indicator, posts the
 * body and, on the main thread, passes the response status or error to the view's callbacks. Each
 * request's subscription is kept in disposables until safeDispose ends them.
 */
package com.dalredex.patient.ui.feedback

import android.content.Context
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.ConnectException
import java.net.UnknownHostException
import javax.inject.Inject

open class FeedbackPresenter@Inject constructor(private val api: AppEndPoint) {

    @Inject
    lateinit var userHolder: UserHolder

    /**
     * Holds every in-flight feedback request so that safeDispose can cancel them all at once.
     */
    val disposables = CompositeDisposable()

    private lateinit var mBaseView: FeedbackBaseViewNew
    //inject view
    fun injectView(baseView: FeedbackBaseViewNew) {
        mBaseView = baseView
    }

    /**
     * Clear cancels the current requests; after dispose, any subscription added later is disposed
     * immediately, so the presenter should not be reused.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }

    fun addFeedback(subBody: JsonObject)
    {
        // The !! throws if the view has no Context, so only call this while the view is attached.
        if (!mBaseView.getContext()!!.isInternetAvailable()) {
            mBaseView.internetNotAvailable()
        }else{
            mBaseView.showLoadingIndicator(true)
            // observeOn moves the callbacks to the main thread, because the view updates UI
            // widgets.
            val disposable =
                api.addFeedback(userHolder.token!!,subBody)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(  // named arguments for lambda Subscribers
                        onNext = {
                            when (it.body()!!.status) {
                                // Only status 200 counts as success; any other status uses
                                // displayMessage.
                                200 -> {
                                    mBaseView.showLoadingIndicator(false)
                                    mBaseView.showSuccesMessage(it.body()!!.message)
                                }
                                // Any other status hides the loading indicator and shows the
                                // server message.
                                else -> {
                                    mBaseView.showLoadingIndicator(false)
                                    mBaseView.displayMessage(it.body()!!.message)
                                }
                            }
                        },
                        onError = {
                            it.printStackTrace()
                            if (mBaseView.getContext() != null) {
                                // The null-context check skips UI updates when the view has
                                // already detached.
                                mBaseView.showLoadingIndicator(false)

                                // Failures to resolve or reach the host are shown as no internet,
                                // and every other error as a server error.
                                if(it is UnknownHostException || it is ConnectException){
                                    mBaseView.internetNotAvailable()
                                }else{
                                    mBaseView.internalServer()
                                }
                            }
                        })
            disposables.add(disposable)
        }
    }



    interface  FeedbackBaseViewNew{
        fun displayMessage(message: String)
        fun showLoadingIndicator(isShow: Boolean)
        fun showSuccesMessage(msg: String)
        fun internalServer()
        fun internetNotAvailable()
        fun getContext(): Context?
        fun noFaqDataFound(isShow: Boolean)
    }
}
