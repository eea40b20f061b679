/*
 * Shows the patient's sessions as two MySessionsFragment tabs, upcoming at position 0 and past at
 * position 1, plus a bottom-sheet filter for a name, a provider id and a session type. onCreate
 * reads the launch extras, wires the filter button, then builds the tabs with setupTabs. The
 * filter keeps its choices in activity fields and sends them, tagged with tabPosition, through the
 * FilterInterface registered by setSendData. Each time the filter sheet opens, it is pre-filled
 * from the fields of the fragment that matches tabPosition. Permission and location results go
 * only to upcomingFragment, and a pending-payment result rebuilds both tabs.
 */
package com.dalredex.patient.ui.appointment.mysessions

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import co.lujun.androidtagview.TagContainerLayout
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.GenderData
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter.GenderAdapter
import com.dalredex.patient.ui.base.BaseActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

class MySessionsActivity : BaseActivity() {
    /**
     * Receiver of an applied filter. It is called from the sheet's OK button with the tab index,
     * the raw search text, a provider id string and a session-type parameter; either of the last
     * two is empty when nothing is chosen.
     */
    interface FilterInterface {
        fun refreshFragmentData(tabPosition: Int, searchName: String, sessionProvider: String, sessionType: String)
    }

    /**
     * Index into mAppointmentsFragments of the fragment now in the container. Only
     * setCurrentTabFragment sets it, and handleInternetAccess reads it.
     */
    private var mCurrentlyOpenTab = 0
    private var backAppointment = false
    /**
     * Holds the upcoming fragment at 0 and the past fragment at 1, matching the tab positions. It
     * is cleared and refilled when the tabs are rebuilt.
     */
    private val mAppointmentsFragments: ArrayList<Fragment> = ArrayList()
    private var mGenderAdapter: GenderAdapter? = null
    var selectedGender: RadioButton? = null
    private val fragmentList = ArrayList<Int>()
    /**
     * Must be set through setSendData before OK is tapped; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sendData: FilterInterface
    private lateinit var tabAppointment: TabLayout
    /**
     * 0 means upcoming and 1 means past. It picks which fragment's saved filter seeds the sheet
     * and is passed to refreshFragmentData.
     */
    var tabPosition = 0
    /**
     * Holds "64", "65" or "66" from the provider buttons, or empty when no provider is chosen.
     */
    var sessionProvider: String = ""
    /**
     * Holds the API parameter form (video_param, phone_call_param, f2f_param), not the label shown
     * in the sheet; empty means no type.
     */
    var sessionType: String = ""
    var sessionName = ""
    private val selectedSessionType: ArrayList<String> = ArrayList()
    private val disposable = CompositeDisposable()
    lateinit var upcomingFragment :MySessionsFragment
    lateinit var pastFragment : MySessionsFragment
    lateinit var tagSession : TagContainerLayout

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        // Forwards connectivity only to the visible fragment. The cast holds because setupTabs
        // puts only MySessionsFragment instances in the list.
        mAppointmentsFragments[mCurrentlyOpenTab].apply {
            this as MySessionsFragment
            isInternetConnected(isInternetConnected)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Stays false when the extra is absent, so the upcoming tab opens by default.
        var openPrevious = false
        if (intent.hasExtra("openPrevious"))
        {
            openPrevious = intent.extras!!.getBoolean("openPrevious")
        }
        findViewById<TextView>(R.id.tvTitle).gone()
        findViewById<Toolbar>(R.id.toolbar).backgroundTintList =
            AppCompatResources.getColorStateList(this, R.color.bg_light_grey)

        if (intent.hasExtra("isAppointmentOnBack"))
        {
            backAppointment = intent.extras!!.getBoolean("isAppointmentOnBack")
        }

        val list = ArrayList<String>()
        val name = resources.getStringArray(R.array.session_type)
        for (property: String in name) list.add(property)

        val array = arrayListOf<GenderData>()
        list.forEach {
            array.add(GenderData(it))
        }
        // The callback keeps selectedSessionType in step with the adapter's check boxes, adding a
        // name when it is checked and removing it when it is unchecked. Null names are ignored.
        mGenderAdapter =
            GenderAdapter(mList = array) { sessionByName, isChecked ->
                val genderName = sessionByName?.genderName
                when (isChecked) {
                    true -> genderName?.let { selectedSessionType.add(it) }
                    false -> genderName?.let { selectedSessionType.remove(it) }
                }
            }

        // handleClick only subscribes here. The fragments it reads are assigned by setupTabs on
        // the next line, which finishes before any click can arrive.
        handleClick()
        setupTabs(openPrevious)
        setCounter()
        setChatCounter()
    }

    private fun handleClick() {
        // throttleFirst passes the first click, then drops clicks for 1000 ms, so a double tap
        // opens one sheet. The subscription is added to disposable and ends in onDestroy.
        RxView.clicks(findViewById<ImageView>(R.id.ivFilter))
            .throttleFirst(1000, TimeUnit.MILLISECONDS) // only 1 time in 1 sec.
            .subscribe {
                val dialog = BottomSheetDialog(this, R.style.BottomSheetDialogTheme)
                val view: View = layoutInflater.inflate(R.layout.mysession_filter, null)
                // With cancel disabled, back and outside taps do not close the sheet; only Cancel
                // or OK do.
                dialog.setCancelable(false)
                val cancel = view.findViewById<TextView>(R.id.tvCancel)
                tagSession = view.findViewById(R.id.tagSession)
                val priorityCare = view.findViewById<TextView>(R.id.tvPriory)
                val careFirst = view.findViewById<TextView>(R.id.tvCareFirst)
                val ok = view.findViewById<TextView>(R.id.btnSaveFilter)
                val searchName = view.findViewById<TextView>(R.id.etSearchName)
                val sessionType = view.findViewById<TextView>(R.id.etSessionType)
                val clearFilter = view.findViewById<TextView>(R.id.btnResetFilter)
                val allDayDr = view.findViewById<TextView>(R.id.tvAllDayDr)

                // The provider is reset on every open and then restored below from the fragment's
                // saved filter. A provider picked in an earlier sheet but never applied does not
                // carry over.
                sessionProvider = ""
                // Provider ids: 64 priority care, 65 care first, 66 all day doctor
                priorityCare.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        sessionProvider = 64.toString()
                        providerSelection(priorityCare,careFirst,allDayDr)
                    }
                })

                careFirst.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        sessionProvider = 65.toString()
                        providerSelection(careFirst,priorityCare,allDayDr)
                    }
                })

                allDayDr.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        sessionProvider = 66.toString()
                        providerSelection(allDayDr,priorityCare,careFirst)
                    }
                })

                // All three seeds come from the current tab's fragment; with tabPosition 1 they
                // are pastFragment's values.
                val filterProvider = if (tabPosition == 0)
                    upcomingFragment.filterProvider
                else pastFragment.filterProvider

                val filterType = if (tabPosition == 0)
                    upcomingFragment.filterType
                else pastFragment.filterType

                val filterName = if (tabPosition == 0)
                    upcomingFragment.filterName
                else pastFragment.filterName


                // performClick runs the same listener as a tap, so it sets sessionProvider and
                // highlights the button. A non-numeric value makes toInt throw, and a number other
                // than 64, 65 or 66 leaves no button selected.
                if (filterProvider.isNotEmpty()){
                    when (filterProvider.toInt()){
                        64 -> {
                            priorityCare.performClick()
                        }
                        65 -> {
                            careFirst.performClick()
                        }
                        66 -> {
                            allDayDr.performClick()
                        }
                    }
                }

                // Turns the saved parameter back into its label, e.g. "phone_call" shows as "Phone
                // Call". An unknown value leaves the field blank.
                if (filterType.isNotEmpty()){
                    when (filterType){
                        phone_call_param -> {
                            sessionType.text = PHONE_CALL
                        }
                        f2f_param -> {
                            sessionType.text = FACE_TO_FACE
                        }
                        video_param -> {
                            sessionType.text = VIDEO
                        }
                    }
                }

                if (filterName.isNotEmpty()) {
                    searchName.text = filterName
                }

                cancel.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) = dialog.dismiss()
                })

                // Each throttled tap on the type field builds a new AlertDialog from
                // dialog_session with its own Cancel and OK.
                RxView.clicks(sessionType).throttleFirst(1000, TimeUnit.MILLISECONDS) // only 1 time in 1 sec.
                    .subscribe {
                        val psychotherapistListDialog = View.inflate(this, R.layout.dialog_session, null)
                        val psychotherapistBuilder = AlertDialog.Builder(this,R.style.AlertDialogTheme).create()
                        psychotherapistBuilder.setView(psychotherapistListDialog)

                        val radioSelectGp: RadioGroup = psychotherapistListDialog.findViewById(R.id.rgSession)
                        val actionCancel = psychotherapistListDialog.findViewById<TextView>(R.id.selectSessionCancel)
                        actionCancel.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) = psychotherapistBuilder.dismiss()
                        })

                        val actionOK = psychotherapistListDialog.findViewById<TextView>(R.id.selectSessionOk)
                        actionOK.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // The checked radio button's text is copied into the field as it
                                // is. It must equal VIDEO, PHONE_CALL or FACE_TO_FACE to map to a
                                // parameter when OK is tapped.
                                selectedGender =
                                    radioSelectGp.findViewById(radioSelectGp.checkedRadioButtonId)
                                sessionType.text = selectedGender!!.text.toString()
                                psychotherapistBuilder.dismiss()
                            }
                        })
                        psychotherapistBuilder.show()

                    }
                ok.setOnClickListener(object : View.OnClickListener
                {
                    override fun onClick(v: View?) {

                        // Maps the label back to a parameter, e.g. "Face to Face" becomes
                        // "face_to_face". Any other text, including an empty field, becomes "".
                        sessionType.text.toString().also {
                            this@MySessionsActivity.sessionType = when (it) {
                                VIDEO -> video_param
                                PHONE_CALL -> phone_call_param
                                FACE_TO_FACE -> f2f_param
                                else -> ""
                            }
                        }

                        // The search text is stored and sent untrimmed; an empty string means no
                        // name filter.
                        sessionName = searchName.text.toString()
                        sendData.refreshFragmentData(
                            tabPosition,
                            searchName.text.toString(),
                            sessionProvider,
                            this@MySessionsActivity.sessionType
                        )
                        dialog.dismiss()
                    }


                })
                // Clear resets only the sheet and the activity fields. It does not call
                // refreshFragmentData, so the list keeps its filter until OK is tapped.
                clearFilter.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        searchName.text = ""
                        sessionType.text = ""
                        sessionProvider = ""
                        this@MySessionsActivity.sessionType = ""
                        resetProviderSelection(priorityCare,careFirst,allDayDr)
                    }
                })
                // setContentView must come before BottomSheetBehavior.from, because view.parent is
                // the sheet container only after the view is placed in it. Expanding shows the
                // whole form at once.
                dialog.setContentView(view)
                val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(view.parent as View)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                dialog.show()
            }.addTo(disposable)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
    }

    /**
     * Shows the first view as selected (white text on a blue button) and the other two as
     * unselected (steel text, rounded outline). Callers pass the tapped view first.
     */
    fun providerSelection(textViewEnable:TextView,textViewDisable1:TextView,textViewDisable2:TextView)
    {
        textViewEnable.setTextColor(Color.WHITE)
        textViewEnable.background =
            ResourcesCompat.getDrawable(resources, R.drawable.button_blue_radius, null)

        textViewDisable1.setTextColor(ResourcesCompat.getColor(resources, R.color.steel, null))
        textViewDisable1.background =
            ResourcesCompat.getDrawable(resources, R.drawable.time_rounded_corner, null)

        textViewDisable2.setTextColor(ResourcesCompat.getColor(resources, R.color.steel, null))
        textViewDisable2.background =
            ResourcesCompat.getDrawable(resources, R.drawable.time_rounded_corner, null)
    }

    /**
     * Gives all three provider views the unselected look, so none appears chosen after a reset.
     */
    fun resetProviderSelection(textViewDisable:TextView,textViewDisable1:TextView,textViewDisable2:TextView)
    {
        val color = ResourcesCompat.getColor(resources, R.color.steel, null)
        val drawable = ResourcesCompat.getDrawable(resources, R.drawable.time_rounded_corner, null)

        textViewDisable.setTextColor(color)
        textViewDisable.background = drawable

        textViewDisable1.setTextColor(color)
        textViewDisable1.background = drawable

        textViewDisable2.setTextColor(color)
        textViewDisable2.background = drawable
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only upcomingFragment gets permission results, whichever tab is showing.
        upcomingFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with null data is ignored, even for a known request code.
        if (data != null) {
            if (requestCode == REQUEST_CODE_PENDING_PAY) {
                // For a pending-pay result, both fragments are removed, the lists and tabs are
                // cleared, and setupTabs(false) rebuilds them with upcoming selected. Clearing
                // first keeps exactly two entries and two tabs.
                for (i in mAppointmentsFragments.indices) {
                    supportFragmentManager.beginTransaction()
                        .remove(mAppointmentsFragments[i]).commit()
                }
                mAppointmentsFragments.clear()
                fragmentList.clear()
                tabAppointment.removeAllTabs()
                setupTabs(false)
            }
            if (requestCode == REQUEST_CODE_LOCATION) {
                // The location request result restarts location setup in upcomingFragment.
                upcomingFragment.initializeSimpleLocation()
            }
        }
    }

    private fun setupTabs(openPrevious : Boolean )
    {
        tabAppointment = findViewById(R.id.tab_layout_appointment)
        // Each call makes new fragments and replaces the lateinit fields, so any filter the old
        // ones held is dropped on a rebuild.
        upcomingFragment = MySessionsFragment.newInstance(201, false)
        pastFragment = MySessionsFragment.newInstance(202, false)
        mAppointmentsFragments.add(upcomingFragment)
        mAppointmentsFragments.add(pastFragment)

        // Tabs are added before the selection listener exists, so selecting a tab here fires no
        // callback. That is why the fragment is shown and tabPosition is set by hand.
        if (openPrevious){
            tabAppointment.addTab(
                tabAppointment.newTab().setText(string_(this, R.string.upcoming_text))
            )
            tabAppointment.addTab(
                tabAppointment.newTab().setText(string_(this, R.string.past_session_text)), true
            )
            setCurrentTabFragment(1)
            tabPosition = 1
        }else{
            tabAppointment.addTab(
                tabAppointment.newTab().setText(string_(this, R.string.upcoming_text)), true
            )
            tabAppointment.addTab(
                tabAppointment.newTab().setText(string_(this, R.string.past_session_text))
            )
            setCurrentTabFragment(0)
        }

        tabAppointment.tabMode = TabLayout.MODE_FIXED
        tabAppointment.addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                setCurrentTabFragment(tab.position)
                tabPosition = tab.position

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            // Reselecting the current tab runs replace again, so that fragment is recreated.
            override fun onTabReselected(tab: TabLayout.Tab) {
                setCurrentTabFragment(tab.position)
                tabPosition = tab.position
            }
        })
    }

    override fun getLayoutResId(): Int = R.layout.activity_my_sessions
    override fun getSelfTabItem(): Int = 1

    /**
     * tabPosition must be 0 or 1, a valid index into mAppointmentsFragments.
     */
    private fun setCurrentTabFragment(tabPosition: Int) {
        mCurrentlyOpenTab = tabPosition
        replaceFragment(mAppointmentsFragments[tabPosition])
    }

    private fun replaceFragment(fragment: Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        // replace removes whatever the container held. commitAllowingStateLoss runs the
        // transaction even after state is saved, e.g. from onActivityResult, instead of throwing,
        // though it may be lost if the activity is restored.
        transaction.replace(R.id.frame_container_appointment, fragment!!)
        transaction.commitAllowingStateLoss()
    }

    fun setSendData(sendData: FilterInterface) {
        this.sendData = sendData
    }

    companion object {
        /**
         * Labels shown in the sheet; the field text is compared with these.
         */
        const val VIDEO = "Video"
        const val PHONE_CALL = "Phone Call"
        const val FACE_TO_FACE = "Face to Face"
        /**
         * Request codes checked in onActivityResult.
         */
        const val REQUEST_CODE_PENDING_PAY = 790
        const val REQUEST_CODE_LOCATION = 800
        const val booked_status = "booked"
        const val cancelled_status = "cancelled"
        const val patient_arrived = "patient_arrived"
        const val not_attended_status = "not_attended"
        /**
         * Extra keys; onCreate reads the same literal strings.
         */
        const val APPOINTMENT_ON_BACK = "isAppointmentOnBack"
        const val OPEN_PREVIOUS = "openPrevious"
        /**
         * Parameter forms sent through refreshFragmentData and read back from the fragments'
         * filterType.
         */
        const val video_param = "video"
        const val phone_call_param = "phone_call"
        const val f2f_param = "face_to_face"

        /**
         * The intent carries only KEY_BACK_ENABLE set to false. With neither openPrevious nor
         * isAppointmentOnBack, the activity opens on the upcoming tab.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, MySessionsActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", false)
            return intent
        }
    }
}
