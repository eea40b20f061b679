package com.dalredex.patient.shareddata.interceptors

import com.dalredex.patient.AppApplication
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.ui.base.BaseActivity
import okhttp3.Interceptor
import okhttp3.Response
import java.net.HttpURLConnection
import javax.inject.Inject

/**
 * Ends the session when the server refuses the stored token: an HTTP 401 on a call made while
 * signed in clears the session and opens the welcome screen (BaseActivity.navigateToWelcome) with
 * the logout reason. It is a BaseActivity only to reuse that navigation; it is never started.
 */
class GlobalResponseInterceptor : BaseActivity(), Interceptor {

    @Inject
    lateinit var userHolder: UserHolder

    init {
        // Built with a plain constructor in RetrofitModule, so it asks the component for its fields.
        AppApplication.instance.component.inject(this)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED && !userHolder.token.isNullOrEmpty()) {
            val email = userHolder.useremail ?: ""
            userHolder.clearUserData(null, 0, "", "", "", "", false, "", "", "", "", false, "")
            navigateToWelcome(email, response.message)
        }
        return response
    }

    override fun getLayoutResId(): Int = 0

    override fun handleInternetAccess(isInternetConnected: Boolean) {
    }
}
