/*
 * Fetches corporate user details and the signed-in user's profile through AppEndPoint. Corporate
 * results go to the View given to injectView, so injectView must run before
 * getCorporateUserDetails. The profile path never touches the view; it reads the token and user id
 * from AppApplication.tokenHolder and writes the parsed profile back into that same holder.
 */
package com.dalredex.patient.ui.splash

import com.dalredex.patient.AppApplication
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.ui.profile.model.UserProfileResponse
import com.google.gson.Gson
import io.reactivex.rxkotlin.subscribeBy
import javax.inject.Inject

class SplashPresenter @Inject constructor(private val api: AppEndPoint) {

    @Inject
    lateinit var userHolder: UserHolder
    /**
     * Set only by injectView; a callback that reaches this before injectView runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var view: View

    interface View {

        fun handleCorporateError(message: String)
        fun handleCorporateSignup()

    }

    fun injectView(view: View) {
        this.view = view
    }


    /**
     * Any status other than 200 sends its message to the view; stream errors are printed and their
     * message is sent to the view as well.
     */
    fun getCorporateUserDetails(token: String) {
        api.getCorporateUserDetails(token)
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                    view.handleCorporateError(it.message ?: it.toString())
                },
                onNext = {

                    if (it.status != 200) {
                        view.handleCorporateError(it.message)
                    } else {
                        // Only status 200 reaches the signup callback.
                        view.handleCorporateSignup()
                    }

                }
            )
    }


    fun getUpdatedUserProfile() {
        val token = AppApplication.tokenHolder.token
        // A null or blank token skips the request, and nothing is reported in that case.
        if (token != null && token.isNotBlank()) {

            api.getUserProfile(token, AppApplication.tokenHolder.userid)
                .subscribeBy(
                    onError = {
                        it.printStackTrace()
                    },
                    onNext = { it ->
                        if (it.status == 200) {
                            // Parses the response's data payload into UserProfileResponse; other
                            // statuses are dropped without any callback.
                            val profileInfo =
                                Gson().fromJson(it.data, UserProfileResponse::class.java)

                            // Nulls are turned into defaults here: the ID-proof flag is true only
                            // for a non-empty list (two documents give true, null or empty gives
                            // false), a missing health-summary flag counts as true, and a missing
                            // shipping charge becomes 0f, which is read from the response's
                            // verifiedUser rather than the parsed profile.
                            AppApplication.tokenHolder.saveUserProfileDetails(
                                profileInfo.profile.firstName,
                                profileInfo.profile.lastName,
                                profileInfo.profile.profilePic,
                                profileInfo.profile.gender,
                                profileInfo.profile.dateOfBirth,
                                profileInfo.profile.age,
                                (!profileInfo.profile.idProofDocList.isNullOrEmpty() && profileInfo.profile.idProofDocList.size > 0),
                                profileInfo.profile.isHealthSummaryExist ?: true,
                                it.verifiedUser.shippingCharge ?: 0f,
                                profileInfo.profile.emailVerified,
                                profileInfo.profile.phoneVerified
                            )
                        }
                    }
                )

        }

    }


}
