/*
 * Presenter for a records screen that runs logout, profile-progress, profile-picture upload and
 * profile fetch requests. Each public method checks connectivity through the attached View, calls
 * one AppEndPoint request with credentials from userHolder, observes the result on the Android
 * main thread and maps the response status code to View callbacks. injectView must run before any
 * other method, because every method reads the lateinit view first. Subscriptions collect in one
 * CompositeDisposable that safeDispose clears and disposes.
 */
package com.dalredex.patient.ui.records

import android.content.Context
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.globals.ApiKeys
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.ui.auth.model.UserResponse
import com.dalredex.patient.ui.base.VerifiedUser
import com.dalredex.patient.ui.profile.model.UserProfileResponse
import com.dalredex.patient.ui.records.model.ProfileProgressResponse
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import java.net.UnknownHostException
import javax.inject.Inject
import kotlin.io.nameWithoutExtension
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

class RecordsPresenter @Inject constructor(private val api: AppEndPoint) {

    /**
     * Reading this before injectView throws UninitializedPropertyAccessException, so the screen
     * must attach itself before calling any request method.
     */
    private lateinit var view: RecordsPresenter.View
    @Inject
    lateinit var userHolder: UserHolder

    /**
     * Holds every request subscription so safeDispose can cancel all in-flight calls at once.
     */
    val disposables = CompositeDisposable()

    /**
     * Callbacks the screen implements; a null context is treated as the screen being gone, and
     * several handlers then skip UI updates.
     */
    interface View {
        val context: Context?
        fun resetUserData()
        fun internetNotAvailable()
        fun internalServer()
        fun successLogout()
        fun successLogoutForSubc()
        fun populateProgress(profile: ProfileProgressResponse)
        fun resetFreshChatUser()
        fun imageNotFound()
        fun showLoadingIndicator(isShow: Boolean)
        fun displayMessage(message: String)
    }

    fun injectView(view: RecordsPresenter.View) {
        this.view = view
    }


    /**
     * The connectivity check runs only when context is non-null, so with a null context the
     * request is still sent; token!! throws if no token is stored.
     */
    fun logoutUser(isLogoutForSubc: Boolean) {
        if (view.context != null && !view.context!!.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }

        disposables.add(api.logoutUser(userHolder.token!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                it.printStackTrace()
                if (view.context != null) {
                    // A DNS lookup failure is reported as missing internet, and every other error
                    // is reported as a server error.
                    if (it is UnknownHostException)
                        view.internetNotAvailable()
                    else
                        view.internalServer()
                }
            },
                onNext = {
                    when (it.status) {
                        // On success, stored user data is cleared first, and the chat reset,
                        // verified-user clearing and logout callback happen only if the context is
                        // still present.
                        200 -> {
                            // Passes null, zero, empty strings and false so every stored session
                            // field is overwritten with a blank value.
                            userHolder.clearUserData(null, 0, "", "", "", "", false,"","","","",false,"")
                            view.context?.let {
                                view.resetFreshChatUser()
                                VerifiedUser.clearVerifiedUserData(it)
                                if (isLogoutForSubc) {
                                    view.successLogoutForSubc()
                                } else {
                                    view.successLogout()
                                }
                            }
                        }
                        // Statuses not listed here match no branch and produce no callback.
                        403, 500, 404 -> {
                            view.displayMessage(it.message)
                        }
                    }
                })
        )
    }

    fun profileProgress() {
        if (view.context != null && !view.context!!.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }

        // The indicator is hidden again in onNext, and in onError only when the context is still
        // present.
        view.showLoadingIndicator(true)

        disposables.add(api.getProfileProgress(userHolder.token!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                it.printStackTrace()
                if (view.context != null) {
                    view.showLoadingIndicator(false)
                    if (it is UnknownHostException)
                        view.internetNotAvailable()
                    else
                        view.internalServer()
                }
            },
                onNext = {
                    view.showLoadingIndicator(false)
                    when (it.status) {
                        200 -> {
                            // The response's data field is parsed again with a new Gson instance
                            // into ProfileProgressResponse before being handed to the view.
                            val result=Gson().fromJson(it.data,ProfileProgressResponse::class.java)
                            view.populateProgress(result)
                        }
                        404, 500 -> {
                            view.displayMessage(it.message)
                        }
                    }
                })
        )

    }

    /**
     * Unlike logoutUser, this asserts context with !!, so a detached view throws here instead of
     * skipping the connectivity check.
     */
    fun uploadProfilePic(profilePic: File?) {
        if (!view.context!!.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }

        // A null or nonexistent file goes straight to imageNotFound and no request is made.
        if (profilePic != null && profilePic.exists()) {

            val requestBody: RequestBody
            val multipartbuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
            // The file is always labelled image/png; the form part uses ApiKeys.user_image as its
            // name and the file name without extension, so "avatar.jpg" is sent with filename
            // "avatar".
            requestBody = profilePic.asRequestBody("image/png".toMediaTypeOrNull())
            multipartbuilder.addFormDataPart(
                ApiKeys.user_image,
                profilePic.nameWithoutExtension,
                requestBody
            )
            view.showLoadingIndicator(true)
            // Token and user id are read once here and passed as they are, without the non-null
            // assertion the other methods use.
            val tokenId = userHolder.token
            val userId = userHolder.userid

            disposables.add(api.uploadProfilePic(tokenId,userId, multipartbuilder.build())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = {
                    it.printStackTrace()
                    if (view.context != null) {
                        view.showLoadingIndicator(false)
                        if (it is UnknownHostException)
                            view.internetNotAvailable()
                        else
                            view.internalServer()
                    }
                },
                    onNext = {
                        when (it.status) {
                            // Status 500 takes the same path as 200: the body is parsed and the
                            // returned image saved; only the message differs, a string resource
                            // for 200 and the server message for 500.
                            200,500->{
                                view.showLoadingIndicator(false)
                                val result = Gson().fromJson(it.data, UserResponse::class.java)
                                userHolder.saveUserProfilePicture(result.user.image)
                                if(it.status==200)
                                    view.context?.let { context ->
                                        view.displayMessage(context.getString(R.string.profile_picture_uploaded))
                                    }
                                else
                                    view.displayMessage(it.message)
                            }
                            403->{
                                view.showLoadingIndicator(false)
                                view.displayMessage(it.message)
                            }
                            // Status 404 also parses the body and saves the returned image before
                            // showing the server message.
                            404 -> {
                                view.showLoadingIndicator(false)
                                val result = Gson().fromJson(it.data, UserResponse::class.java)
                                userHolder.saveUserProfilePicture(result.user.image)
                                view.displayMessage(it.message)

                            }
                        }
                    })
            )


        }
        else
            view.imageNotFound()

    }

    /**
     * Fetches the profile and caches its surgery and contact fields in userHolder before telling
     * the view to refresh.
     */
    fun getUserProfile() {
        if (!view.context!!.isInternetAvailable()) {
            view.internetNotAvailable()
            return
        }

        view.showLoadingIndicator(true)

        val tokenId = userHolder.token
        val userId = userHolder.userid

        disposables.add(api.getUserProfile(tokenId,userId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                it.printStackTrace()
                if (view.context != null) {
                    view.showLoadingIndicator(false)
                    if (it is UnknownHostException)
                        view.internetNotAvailable()
                    else
                        view.internalServer()
                }
            },
                onNext = {
                    when (it.status) {
                        200 -> {
                            view.showLoadingIndicator(false)
                            // The profile object is taken from the parsed data; email and phone
                            // are asserted non-null below, while a missing date of birth is stored
                            // as an empty string.
                            val profile= Gson().fromJson(it.data,UserProfileResponse::class.java).profile

                            userHolder.saveUserSurgeryData(profile.gpService)
                            userHolder.saveUserProfile(
                                profile.email!!,
                                profile.gender,
                                profile.dateOfBirth ?: "",
                                profile.phone!!
                            )
                            // Called after both userHolder writes, so the view reads the updated
                            // cached values.
                            view.resetUserData()
                        }
                        // Status 404 only hides the indicator and shows no message.
                        404 -> {
                            view.showLoadingIndicator(false)
                        }
                        500 -> {
                            view.showLoadingIndicator(false)
                            view.displayMessage(it.message)
                        }
                    }
                })
        )
    }

    /**
     * clear cancels pending requests; dispose then marks the composite disposed, so any later add
     * disposes its subscription immediately and this presenter cannot issue working requests
     * afterwards.
     */
    fun safeDispose() {
        disposables.clear()
        disposables.dispose()
    }
}
