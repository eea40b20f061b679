/*
 * Presenter for a home screen that loads blog posts, the user's surgeries and the patient profile
 * from two REST endpoints, and reports progress and results through the View interface. injectView
 * must be called before any fetch method, because every fetch reads mView first to check
 * connectivity. Blog results are reshaped off the main thread, and all results are delivered on
 * the Android main thread. Every subscription goes into one CompositeDisposable, which safeDispose
 * empties and then closes.
 */
package com.dalredex.patient.ui.home

import android.content.Context
import com.dalredex.patient.AppApplication
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.isInternetAvailable
import com.dalredex.patient.commons.extensions.parseBlogDate
import com.dalredex.patient.shareddata.endpoints.AppEndPoint
import com.dalredex.patient.shareddata.endpoints.BlogEndPoint
import com.dalredex.patient.ui.gpservice.model.UserSurgeryResponse
import com.dalredex.patient.ui.home.model.BlogModel
import com.dalredex.patient.ui.profile.model.UserProfileResponse
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.net.UnknownHostException
import javax.inject.Inject

class HomePresenter @Inject constructor(private val api: BlogEndPoint, private val mApi:AppEndPoint) {

    /**
     * Reading this before injectView throws UninitializedPropertyAccessException.
     */
    lateinit var mView: View
    private val mDisposables: CompositeDisposable = CompositeDisposable()

    /**
     * Field-injected and supplies the token and user id; the fetches assert the token with !!, so
     * a null token throws before any request is made.
     */
    @Inject
    lateinit var userHolder: UserHolder

    fun injectView(view: View) {
        this.mView = view
    }

    fun getBlogContent() {
        // When offline, the method reports it and returns before the loading indicator is shown,
        // so no request is made.
        if (!mView.context.isInternetAvailable()) {
            mView.internetNotAvailable()
            return
        }

        mView.showLoadingIndicator(true)

        api.getBlogContent()
            .map {

                // This map runs before observeOn, so each BlogModel is changed in place on the
                // upstream's thread, not on the main thread.
                for (blog in it) {

                    val imgUrl = blog.imageUrls
                    imgUrl?.let {
                        if (it.isNotEmpty()) {

                            // Take the URL part of the last ", "-separated entry
                            val tokens = it.split(", ")
                            // For example, "a.jpg 300w, b.jpg 600w" splits into two entries, the
                            // last is "b.jpg 600w", and its first space-separated token gives
                            // "b.jpg"; a single entry uses index 0.
                            val tokens1 = tokens[if (tokens.size > 1) tokens.size - 1 else 0].split(" ")

                            if (tokens1.isNotEmpty()) {
                                blog.blogImageUrl = tokens1[0]
                            }
                        }
                    }

                    //Format date here
                    blog.formattedDate = parseBlogDate(blog.blogDate)
                }
                // The same list is passed on, now carrying blogImageUrl and formattedDate.
                it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(

                onError = {

                    it.printStackTrace()

                    mView.showLoadingIndicator(false)

                    if (it is UnknownHostException) {
                        // A DNS lookup failure is reported as no internet; any other error is
                        // reported as a server error.
                        mView.internetNotAvailable()
                    } else {
                        mView.internalServer()
                    }


                },
                onNext = {

                    mView.showLoadingIndicator(false)
                    mView.populateBlogContent(it as ArrayList<BlogModel>)
                }
            )
            .addTo(mDisposables)
    }

    fun safeDispose() {
        // clear disposes the live requests, and dispose then makes later adds dispose their
        // subscriptions at once, so this presenter cannot fetch again afterwards.
        mDisposables.clear()
        mDisposables.dispose()
    }

    fun updateGPService() {

        if (!mView.context!!.isInternetAvailable()) {
            mView.internetNotAvailable()
            return
        }

        // Errors here are only printed, and a status other than 200 is ignored, so the view gets
        // no feedback from this call.
        val disp = mApi.getUserSurgeries(userHolder.token!!,userHolder.userid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onNext = {
                    if (it.status==200) {
                        val gson = Gson()

                        val userResponse = gson.fromJson(it.data, UserSurgeryResponse::class.java)
                        userHolder.saveUserSurgeryData(userResponse.surgery)
                    }
                }
            )

        mDisposables.add(disp)
    }

    fun getPatientProfile() {

        if (!mView.context!!.isInternetAvailable()) {
            mView.internetNotAvailable()
            return
        }

        val disp = mApi.getUserProfile(userHolder.token!!,userHolder.userid)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onError = {
                    it.printStackTrace()
                },
                onNext = {
                    if (it.status==200) {
                        val gson = Gson()

                        val userResponse = gson.fromJson(it.data, UserProfileResponse::class.java)

                        userResponse.profile.apply {
                            // Null defaults apply: a null or empty idProofDocList gives false, a
                            // null isHealthSummaryExist gives true, and a null shippingCharge
                            // gives 0. The shipping charge is read from the outer response's
                            // verifiedUser, not from the profile.
                            AppApplication.tokenHolder.saveUserProfileDetails(this.firstName,
                                this.lastName,
                                this.profilePic,
                                this.gender,
                                this.dateOfBirth,
                                this.age,
                                (this.idProofDocList?.isNotEmpty())?:false,
                                this.isHealthSummaryExist ?: true,
                                it.verifiedUser.shippingCharge?:0f,
                                this.emailVerified,
                                this.phoneVerified
                            )

                        }

                        // A null flag leaves the view unchanged.
                        userResponse.profile.isAddTileAllowed?.let {
                            mView.addInfo(it)
                        }

                        userResponse.profile.isPrioryBookingAllowed?.let {
                            mView.isPrioryAllow(it)
                        }

                    }
                }
            )

        mDisposables.add(disp)
    }

    interface View {

        /**
         * getBlogContent calls isInternetAvailable on this value directly, while the other two
         * fetches assert it non-null with !! and throw if it is null.
         */
        val context: Context?

        fun showLoadingIndicator(isShow: Boolean)

        fun internalServer()

        fun internetNotAvailable()

        fun displayMessage(message:String)

        /**
         * This and addInfo have empty default bodies, so a view may ignore these flags.
         */
        fun isPrioryAllow(isPrioryAllowed: Boolean){

        }

        fun addInfo(isAddAllowed: Boolean){

        }

        fun populateBlogContent(blogList: ArrayList<BlogModel>?)
    }
}
