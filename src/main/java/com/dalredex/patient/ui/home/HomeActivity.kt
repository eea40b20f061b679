/*
 * Home screen that greets the user, lists blog posts and starts booking flows for three themed
 * services. In onCreate, dependencies are injected, the view is attached to HomePresenter, and
 * profile, blog and GP requests are started. The presenter answers later through the View
 * callbacks: isPrioryAllow, populateBlogContent and addInfo. Each booking button saves its theme
 * to shared preferences. It then opens personal details when there is no token, or otherwise opens
 * the therapist search with a fixed corporate id.
 */
package com.dalredex.patient.ui.home

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.SearchTherapistActivity
import com.dalredex.patient.ui.auth.personaldetails.PersonalDetailsActivity
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.home.model.BlogModel
import com.dalredex.patient.ui.questionnaire.WebViewActivity
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.android.synthetic.main.dialog_info.view.*

import javax.inject.Inject

class HomeActivity : BaseActivity() , HomePresenter.View{

    @Inject
    lateinit var userHolder : UserHolder

    @Inject
    lateinit var mPresenter : HomePresenter

    /**
     * Stays null until the presenter calls isPrioryAllow; while it is null, taps on the Priory
     * button do nothing.
     */
    var isPrioryAppoinmentAllowed :Boolean?= null

    private var isInternetConnected = true

    companion object {
        const val KEY_THEME_RES_ID = "themeResId"
        const val IS_FROM_HOME = "IsFromHome"

        const val IS_FROM_PRIORY = "IsFromPriory"
        const val IS_FROM_CAREFIRST = "IsFromCareFirst"
        const val IS_FROM_ALLDAYDR = "IsFromAllDayDr"

        const val PREFS_NAME = "themePreferenceFile" // Shared preferences file name

        fun newIntent(context: Context) : Intent = Intent(context, HomeActivity::class.java)
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as AppApplication).component.inject(this)
        // Must follow inject and come before the presenter calls below, so their callbacks have a
        // view to reach.
        mPresenter.injectView(this)

        // get the user profile information
        mPresenter.getPatientProfile()

        // get blog information
        mPresenter.getBlogContent()

        //update gp details
        mPresenter.updateGPService()

        //init
        initView()

        //handle booking button click listeners
        handleClickListener()

        //set data count
        setCounter()
        setChatCounter()

        //ADD
        if (userHolder.isADDAllowd){
            flADD.visible()
        }else{
            flADD.gone()
        }

    }

    private fun handleClickListener() {

        btnBookSessionPriory.setOnClickListener {

            isPrioryAppoinmentAllowed?.let {

                if(it){
                    searchTherapist(R.style.Theme_Priory,64)
                }else {

                    // When the presenter has reported false, shows the sign-up dialog instead of
                    // booking.
                    showAlert()
                }
            }
        }

        btnBookSessionCareFirst.setOnClickListener {

            searchTherapist(R.style.Theme_CareFirst,65)
        }

        btnBookAppointment.setOnClickListener {
            searchTherapist(R.style.Theme_AllDayDr,66)

        }

    }

    private fun searchTherapist(themeResId: Int,corporateIdPriory:Int) {
        // Mode 0 is Context.MODE_PRIVATE; the theme is saved under KEY_THEME_RES_ID before either
        // activity starts.
        val sharedPreference = getSharedPreferences(PREFS_NAME, 0)
        val editor = sharedPreference.edit()
        editor.putInt(KEY_THEME_RES_ID, themeResId)
        editor.apply()

        // A null or empty token sends the user to personal details, and the corporate id is not
        // passed on there.
        if(userHolder.token.isNullOrEmpty()){
            startActivity(PersonalDetailsActivity.newIntent(this, IS_FROM_HOME))
        }else
            startActivity(SearchTherapistActivity.newIntent(this, IS_FROM_HOME,corporateIdPriory))
    }

    override fun isPrioryAllow(isPrioryAllowed: Boolean) {
        super.isPrioryAllow(isPrioryAllowed)
        isPrioryAppoinmentAllowed = isPrioryAllowed
    }



    private fun showAlert() {

        val view = View.inflate(this,R.layout.dialog_info,null)

        // create() returns the dialog itself, so the same object is shown and dismissed.
        val alertBuilder = AlertDialog.Builder(this,R.style.AlertDialogTheme).create()
        alertBuilder.setView(view)

        view.btnOk.setOnClickListener {
            alertBuilder.dismiss()
        }
        val tvPriory=view.findViewById<TextView>(R.id.tvConfirmMessage)
        prioryAlertText(tvPriory)
        // Together with the next line, this leaves the OK button as the only way to close the
        // dialog.
        alertBuilder.setCanceledOnTouchOutside(false)
        alertBuilder.setCancelable(false)
        alertBuilder.show()

    }

    private fun prioryAlertText(tvPriory: TextView) {


        // Span positions below are fixed character offsets into this string resource; the text
        // must keep its links at those positions, and a string shorter than 201 characters makes
        // setSpan throw IndexOutOfBoundsException.
        val ss = SpannableString(string_(R.string.priory_signup_dialog_text))

        // pos 1 opens the dialer, pos 2 opens the enquiry page
        class myClickableSpan(var pos: Int) : ClickableSpan() {
            override fun onClick(widget: View) {
                when(pos){
                    1 -> {
                        val callIntent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "08000000000", null))
                        startActivity(callIntent)
                    }
                    2 -> {
                        val browserIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.enquiries.example/make-an-enquiry")
                        )
                        startActivity(browserIntent)
                    }
                }
            }
        }

        ss.setSpan(myClickableSpan(1), 178, 193, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(  UnderlineSpan(),178, 193,0)
        ss.setSpan(  ForegroundColorSpan(color_(R.color.themecolor)), 178, 193, 0)

        // The second link runs from offset 201 to the end of the text.
        ss.setSpan(myClickableSpan(2), 201, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(  UnderlineSpan(),201, ss.length,0)
        ss.setSpan(  ForegroundColorSpan(color_(R.color.themecolor)), 201, ss.length, 0)


        tvPriory.text = ss
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        tvPriory.movementMethod = LinkMovementMethod.getInstance()


    }


    private fun initView() {

        userHolder.userFirstName.let {

            // A null or blank first name gets the literal greeting, and any other name is
            // capitalized into the string resource.
            if (it.isNullOrBlank()){
                tvHelloUser.visible()
                tvHelloUser.text = "Hello User"
            }
            else {
                tvHelloUser.visible()
                tvHelloUser.text = String.format(getString(R.string.text_hello_user,it.capitalize()))
            }
        }
    }

    override fun getLayoutResId() = R.layout.activity_home

    override fun getSelfTabItem(): Int = 0

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter's pending work when the screen is destroyed.
        mPresenter.safeDispose()
    }

    override val context: Context get() = this

    override fun showLoadingIndicator(isShow: Boolean) {
        progress.visibility = if(isShow) View.VISIBLE else View.GONE
    }

    override fun internetNotAvailable() {
        displayMessage(string_(R.string.error_network))
    }

    override fun displayMessage(message: String) {
        clRootView.setSnackBar(message)
    }

    override fun internalServer() {
        displayMessage(string_(R.string.error_internal_server))
    }

    override fun populateBlogContent(blogList: ArrayList<BlogModel>?) {

        // A null list hides the news header and blog container; otherwise a horizontal list is
        // built over the given list, and taps open the URL in WebViewActivity.
        blogList?.let {

            rvBlog.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            rvBlog.adapter = BlogAdapter(it, object : BlogAdapter.OnBlogClickListener{
                override fun onClick(url: String) {

                    startActivity(WebViewActivity.newIntent(this@HomeActivity, string_(R.string.text_alldaydr_news), url))
                }
            })

        }?: run {

            tvAllDayDrNews.gone()
            flBlogContainer.gone()
        }
    }

    override fun addInfo(isAddAllowed: Boolean) {
        super.addInfo(isAddAllowed)
        // Refreshes the greeting; the ADD section is stored and toggled only when the reported
        // value differs from the stored one.
        initView()
        if (userHolder.isADDAllowd!=isAddAllowed){
            userHolder.isADDAllowd=isAddAllowed
            if (userHolder.isADDAllowd){
                flADD.visible()
            }else{
                flADD.gone()
            }
        }



    }
}
