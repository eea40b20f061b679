/*
 * Validates a sign-in identifier and password, sends them to the login endpoint as nested JSON,
 * and turns the reply into calls on a View. `injectView` must run before `loginUser` or
 * `loginValidations`, since both touch the view, and `userHolder` must already be field-injected.
 * `loginUser` checks input locally first and only then subscribes. The reply's `status` picks a
 * branch that stores the user, navigates, or shows a message. Each subscription is kept in
 * `disposables` until `safeDispose` releases it, and `isFromLogin` is shared state that marks a
 * request in flight.
 */
package com.dalredex.patient.ui.auth.signin

import android.content.Context
import com.dalredex.patient.AppApplication
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.commons.helper.StringConstants
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.model.GlobalResponse
import com.dalredex.patient.ui.auth.model.User
import com.dalredex.patient.ui.auth.model.UserResponse
import com.dalredex.patient.ui.base.VerifiedUser
import com.dalredex.patient.ui.helper.AccountUtil
import com.google.gson.Gson
import com.google.gson.JsonObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

class SigninPresenter @Inject constructor(
    val api: AppEndPoint) {

    /**
     * Set by `injectView`; reading it before that throws `UninitializedPropertyAccessException`.
     */
    private lateinit var signinView: View

    /**
     * Holds every login subscription so that `safeDispose` can cancel those still pending.
     */
    private val disposables = CompositeDisposable()

    companion object {
        // Lives in the companion, so it is shared by all presenters. `loginUser` sets it true,
        // every `onNext` branch sets it false, and `onError` leaves it unchanged.
        var isFromLogin = false
    }

    @Inject
    lateinit var userHolder: UserHolder

    fun injectView(view: View) {
        signinView = view
    }

    /**
     * `isFromPattern` only changes how statuses 404, 500, 801 and 808 are handled. It also sets
     * the shared flag before validating, so input that fails validation still leaves `isFromLogin`
     * true.
     */
    fun loginUser(userEmail: String, userPassword: String, isFromPattern: Boolean) {
        isFromLogin = true
        if (loginValidations(userEmail, userPassword)) {
            signinView.showLoadingIndicator(true)

            // Builds a body with the credentials nested under `keyUser`, plus a mobile flag, the
            // role and a nested device object. The keys come from `ApiKeys`.
            val userParam = JsonObject()
            userParam.addProperty(ApiKeys.keyEmail, userEmail)
            userParam.addProperty(ApiKeys.keyPassword, userPassword)

            val loginParam = JsonObject()
            loginParam.add(ApiKeys.keyUser, userParam)
            loginParam.addProperty(ApiKeys.keyMobile, true)
            loginParam.addProperty("role", "patient")


            val deviceParam = JsonObject()
            deviceParam.addProperty(ApiKeys.keyDeviceType, ApiKeys.keyAndroid)
            // Requires `userHolder` to be injected already, or this access throws.
            deviceParam.addProperty(ApiKeys.keyPlayerId, userHolder.oneSignalPlayerId)
            deviceParam.addProperty(ApiKeys.corporate_organization_id, 64)

            loginParam.add(ApiKeys.keyDeviceDetail, deviceParam)


            // Only the delivery thread is chosen here, and it is the main thread, because every
            // callback below touches the view.
            api.loginUser(loginParam)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                        if (signinView.context != null) {
                            signinView.showLoadingIndicator(false)
                            // Runs only while the view still has a nullable context. It sorts
                            // failures into a DNS or offline case and all others.
                            if (it is UnknownHostException) {
                                signinView.internetNotAvailable()
                            } else {
                                signinView.internalServer()
                            }
                        }
                    },
                    onNext = {
                        when (it.status) {
                            200 -> {
                                isFromLogin = false
                                signinView.showLoadingIndicator(false)
                                // The payload in `data` is parsed again with Gson into
                                // `UserResponse`, and only its `user` is used.
                                val userData =
                                    Gson().fromJson(it.data, UserResponse::class.java).user

                                // Stores the account under the returned email with the password
                                // that was typed, not one from the server.
                                AccountUtil.addAccount(
                                    AppApplication.getInstance(),
                                    userData.email,
                                    userPassword
                                )
                                VerifiedUser.setVerifiedUser(
                                    signinView.context(),
                                    userData.status
                                )

                                signinView.setUserPropertyInAnalytics(userData)

                                // a login made only of digits is a phone number
                                signinView.captureAnalytics(Regex("\\d+").matches(userEmail))

                                // Saved before the phone check, so surgery data is stored in both
                                // branches.
                                userHolder.saveUserSurgeryData(userData.profile.gpService)

                                // An unverified phone skips saving the session, and the user is
                                // sent to verification instead.
                                if (userData.isPhoneVerified) {
                                    // A null date of birth or age becomes an empty string before
                                    // it is stored.
                                    val dob = userData.profile.dob ?: ""
                                    val age = userData.profile.age ?: ""
                                    userHolder.saveUser(
                                        userData.authToken,
                                        userData.userId,
                                        userData.email,
                                        userData.firstName,
                                        userData.lastName,
                                        userData.phone,
                                        userData.isPhoneVerified,
                                        userData.gender,
                                        userData.image,
                                        dob,
                                        age,
                                        userData.days_left_for_current_password.toString(),
                                        userData.password_expiry_due,
                                        false,
                                        userData.corporateId
                                    )
                                    userHolder.setDocExist(userData.isDocExist)
                                    // The warning is shown in addition to navigation. The home
                                    // intent below still runs right after it.
                                    if (userData.password_expiry_due) {
                                        signinView.showPasswordExpiryDue(
                                            userData.days_left_for_current_password
                                        )
                                    }
                                    signinView.initFreshChatUser(userData)
                                    signinView.intentToHomeActivity(userData.email)
                                } else {
                                    signinView.intentToPhoneVerification(userData)
                                }
                            }

                            // Navigation happens only when `password_expired` is true. Otherwise
                            // this branch just hides the loader and shows nothing.
                            419 -> {
                                isFromLogin = false
                                signinView.showLoadingIndicator(false)
                                val data =
                                    Gson().fromJson(it.data, UserResponse::class.java)
                                val userData = data.user
                                if (userData.password_expired) {
                                    signinView.intentToExpirePassword(
                                        userData.authToken,
                                        it.message
                                    )
                                }
                            }

                            // On a pattern login, the branch depends on what
                            // `AccountUtil.needShowPatternOrSetup` returns for this identifier. If
                            // it returns "show_pattern", the stored credentials are removed and
                            // the security flow is told. Any other result just shows the server
                            // message.
                            404, 500, 801, 808 -> {
                                isFromLogin = false
                                if (isFromPattern) {
                                    if (AccountUtil.needShowPatternOrSetup(
                                            signinView.context(),
                                            userEmail
                                        )
                                        == "show_pattern"
                                    ) {

                                        signinView.removeCredentialsFromAccount(userEmail)

                                        signinView.wrongCredentialsFromSecurity(userEmail)

                                    } else {
                                        signinView.displayMessage(it.message)
                                    }

                                    // Both pattern outcomes hide the loader here, after their own
                                    // view calls.
                                    signinView.showLoadingIndicator(false)
                                } else {
                                    signinView.showLoadingIndicator(false)
                                    signinView.displayMessage(it.message)
                                }
                            }

                            403 -> {
                                isFromLogin = false
                                signinView.showLoadingIndicator(false)
                                signinView.displayMessage(it.message)
                            }

                            else -> {
                                isFromLogin = false
                                signinView.showLoadingIndicator(false)
                                signinView.displayMessage(it.message)
                            }
                        }
                    }
                ).addTo(disposables)
        }
    }


    /**
     * `clear` disposes the active subscriptions, and `dispose` then seals the composite. Any
     * subscription added by a later `loginUser` on this instance is disposed at once, so its
     * callbacks never run.
     */
    fun safeDispose() {
        disposables.apply {
            clear()
            dispose()
        }
    }

    fun loginValidations(userEmail: String, userPassword: String): Boolean {
        return when {
            // If either field is empty, the view gets `mandatoryDetailsEmpty` and no other check
            // runs.
            userEmail.isNotEmpty() && userPassword.isNotEmpty() -> {
                when {
                    // An all-digit identifier counts as a phone, and it must have at least 10
                    // digits before the password length is checked.
                    Regex("\\d+").matches(userEmail) && userEmail.length < 10 -> {
                        signinView.invalidPhoneLength()
                        false
                    }
                    // A password needs at least 6 characters, whatever the identifier type.
                    userPassword.length < 6 -> {
                        signinView.shortPassword()
                        false
                    }
                    // The identifier passes if it matches either the email pattern or the phone
                    // pattern.
                    !StringConstants.EMAIL_ADDRESS.matcher(userEmail).matches()
                            && !StringConstants.PHONE.matcher(userEmail).matches() -> {
                        signinView.invalidEmailOrPhone()
                        false
                    }
                    else -> true
                }
            }
            else -> {
                signinView.mandatoryDetailsEmpty()
                false
            }
        }
    }

    /**
     * Callbacks the presenter drives, and each one is called on the main thread.
     */
    interface View {
        /**
         * The non-null context is used for account and verification helpers on success and on
         * pattern logins.
         */
        fun context(): Context
        /**
         * The nullable form is checked in `onError` so that nothing is shown once the view has
         * lost its context.
         */
        val context: Context?

        fun showLoadingIndicator(isShow: Boolean)

        fun invalidPhoneLength()

        fun displayMessage(message: String)

        fun removeCredentialsFromAccount(userEmail: String)

        fun intentToHomeActivity(email: String)

        /**
         * Receives the days left, which the stored session also keeps as text.
         */
        fun showPasswordExpiryDue(daysLeftForCurrentPassword: Int)

        fun wrongCredentialsFromSecurity(userEmail: String)

        fun initFreshChatUser(user: User)

        fun shortPassword()

        fun invalidEmailOrPhone()

        fun internetNotAvailable()

        fun mandatoryDetailsEmpty()

        fun internalServer()

        fun intentToExpirePassword(token: String, message: String)


        fun intentToPhoneVerification(user: User)

        /**
         * The flag is true when the login was all digits.
         */
        fun captureAnalytics(isPhoneNumber: Boolean)

        fun setUserPropertyInAnalytics(user: User)
    }
}
