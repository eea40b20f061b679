/*
 * Shows a disclaimer screen that lists the symptoms string array as bulleted lines, and only lets
 * the user continue booking once a confirmation box is ticked. onCreate applies any saved theme,
 * restyles the toolbar and builds the bullet list. It then wires the confirm button, which opens
 * BookSessionReasonActivity or shows a snackbar.
 */
package com.dalredex.patient.ui.appointment.booksession

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.BulletSpan
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.base.BaseActivity
import javax.inject.Inject

class DisclaimerActivity : BaseActivity() {
    @Inject
    lateinit var userHolder: UserHolder

    override fun getLayoutResId(): Int = R.layout.activity_disclaimer

    override fun handleInternetAccess(isInternetConnected: Boolean) {

    }

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, DisclaimerActivity::class.java)
                    .putExtra("KEY_BACK_ENABLE", true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Load saved theme resource
        val resId = getSharedPreferences("themePreferenceFile", Context.MODE_PRIVATE)
                .getInt("themeResId", -1)
        // A stored theme id of -1 means none was saved, so the default theme stays. The theme is
        // set before super.onCreate because the layout is already in place once it returns, as the
        // findViewById calls below rely on.
        if (resId != -1) {
            setTheme(resId)
        }
        // Now call onCreate to continue the creation process
        super.onCreate(savedInstanceState)
        // The toolbar shows the logo and a cancel label instead of the title text, over a white
        // status bar and a white toolbar tint.
        findViewById<ImageView>(R.id.ivLogoInTitle).visible()
        findViewById<TextView>(R.id.tvCancel).visible()
        findViewById<TextView>(R.id.tvTitle).gone()
        statusBarColor(Color.WHITE)
        findViewById<Toolbar>(R.id.toolbar).backgroundTintList = resources.getColorStateList(R.color.white)
        initView()

        handleClickEvent()
    }

    private fun handleClickEvent() {
        findViewById<android.widget.Button>(R.id.btnConfirmDisclaimer).setOnClickListener {
            // The checkbox is read at click time. Ticked opens the reason screen on top of this
            // one, and unticked keeps the user here with a snackbar anchored to rlDisclaimer.
            val isAuthorized = findViewById<CheckBox>(R.id.chkDisclaimer).isChecked
            if(isAuthorized) {
                startActivity(BookSessionReasonActivity.newIntent(this))
            }
            else{
                findViewById<RelativeLayout>(R.id.rlDisclaimer).setSnackBar(string_(R.string.error_mandatory_condition))
            }
        }
    }

    private fun initView() {
        val symptomArray = resources.getStringArray(R.array.symptoms)
        val myTextViews = arrayOfNulls<TextView>(symptomArray.size) // create an empty array;

        // One TextView per array entry is appended to myLinearLayout in array order, so an empty
        // array adds nothing.
        for (i in symptomArray.indices) {
            val tv = TextView(this)
            val text = symptomArray[i]
            val spannableString = SpannableString(text)
            val typedArray = obtainStyledAttributes(R.style.AppTheme, R.styleable.Theme)
            // The bullet colour is index 4 of the Theme styleable resolved against AppTheme, or 0
            // if that attribute holds no colour.
            val myColor = typedArray.getColor(4, 0)
            typedArray.recycle()
            // API 28 and up takes a 15 px gap and a 6 px bullet radius. Older versions accept only
            // gap and colour, so they keep the default radius.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val customBullet: BulletSpan = BulletSpan(15, myColor, 6)
                spannableString.setSpan(customBullet, 0, text.length, 0)
            } else {
                val customBullet: BulletSpan = BulletSpan(15, myColor)
                spannableString.setSpan(customBullet, 0, text.length, 0)
            }

            tv.text = spannableString
            myTextViews[i] = tv
            val myCustomFont: Typeface = Typeface.createFromAsset(assets, "fonts/poppins_regular.ttf")
            myTextViews[i]?.typeface = myCustomFont
            // A float textSize is in sp, while the padding values are pixels.
            myTextViews[i]?.textSize = 16f
            myTextViews[i]?.setTextColor(resources.getColor(R.color.dark_blue_grey))
            myTextViews[i]?.setPadding(0, 2, 0, 2)
                findViewById<LinearLayout>(R.id.myLinearLayout).addView(tv)
        }
    }
}
