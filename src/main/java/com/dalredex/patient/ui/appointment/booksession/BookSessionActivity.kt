/*
 * Lets the patient choose a session type, a date, a time slot and, for some bookings, a slot
 * duration and a recurring schedule, then writes these into the booking data held by userholder
 * and opens the confirmation screen. onCreate injects dependencies and loads appointmentData.
 * initView then sets up the calendar and requests slots for the first date, and handleClickEvent
 * wires the type buttons, the duration buttons and Continue. Each change of type, date or duration
 * asks the presenter for slots again. The presenter answers through populateSlots, saveCommonData,
 * showMultiBookingFlow and displayEmptyDataError. The custom recurrence dialog keeps its per-item
 * selections in lastSavedMonth and lastSavedWeek between openings. Confirmed picks travel through
 * selectedMonthDates, selectedWeekDays and multiType into the Continue checks.
 */
package com.dalredex.patient.ui.appointment.booksession

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.combineDateTime
import com.dalredex.patient.commons.extensions.convertDayFromFormat
import com.dalredex.patient.commons.extensions.convertToCalendayDay
import com.dalredex.patient.commons.extensions.convertToDate
import com.dalredex.patient.commons.extensions.getDatefromString
import com.dalredex.patient.commons.extensions.getDay
import com.dalredex.patient.commons.extensions.getDayFromDate
import com.dalredex.patient.commons.extensions.getJustDateWithExtensionFormat
import com.dalredex.patient.commons.extensions.getMonthName
import com.dalredex.patient.commons.extensions.getTodayDateFormateWise
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.helper.PastDayDecorator
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.AvailableSlots
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.AvailableSlotsCommon
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.AvailableSlotsPresenter
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.LanguageData
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.MultiData
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter.AvailableSlotsAdapter
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter.CustomSelectionAdapter
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter.CustomWeekSelectionAdapter
import com.dalredex.patient.ui.appointment.model.BookAppointment
import com.dalredex.patient.ui.base.BaseActivity
import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import io.reactivex.rxkotlin.addTo

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Acts as the presenter's view and as the slot adapter's selection callback, so a tapped time slot
 * arrives in onSelection and sets selectedTime.
 */
class BookSessionActivity : BaseActivity(), AvailableSlotsPresenter.View,
        AvailableSlotsAdapter.SelectedSlot {

    /**
     * Injected in onCreate before injectView is called, so nothing may touch it earlier.
     */
    @Inject
    lateinit var presenter: AvailableSlotsPresenter
    /**
     * Both the source of the BookAppointment this screen edits and the place it is saved back to
     * before moving on.
     */
    @Inject
    lateinit var userholder: UserHolder
    /**
     * Replaced with a new adapter each time populateSlots receives a slot list.
     */
    private lateinit var mAdapter: AvailableSlotsAdapter
    /**
     * Drives the calendar toggle: false means the next tap switches to week mode, true means it
     * switches to month mode.
     */
    private var showDescription = false
    /**
     * Date string sent to the slot request; the date-change listener writes it as yyyy-MM-dd.
     */
    private var mSelectedDate = ""
    /**
     * Set in initView before any click can read it; supplies the day for the booking and the
     * weekday and day-of-month labels of the recurring options.
     */
    private lateinit var selectedDate: Date
    /**
     * Null until a slot is tapped, and set back to null whenever slots reload or come back empty,
     * so Continue always needs a pick from the list on screen.
     */
    private var selectedTime: Date? = null
    /**
     * One of "phone_call_appointment", "online_appointment" or "offline_appointment" once a type
     * button is tapped; while empty, Continue is refused.
     */
    private var sessionType = ""
    private lateinit var appointmentData: BookAppointment
    /**
     * Gson JSON of the last AvailableSlotsCommon, handed to the confirmation screen; it stays
     * empty if saveCommonData was never called.
     */
    private var commonData = ""
    /**
     * Duration chosen from the dynamic buttons; required only when corporateId equals 66.
     */
    var sessionSlot: String? = null
    /**
     * Index of the chosen duration button, which is also that button's view id.
     */
    var EnabledButton = 0

    var checked: Boolean = true
    private var isMulti = false
    /**
     * Empty while a preset recurrence (daily, weekly, monthly) is chosen; holds "weekly" or
     * "monthly" after the custom dialog has been used.
     */
    private var isCustomAccessed: String = ""
    /**
     * Set when checking the custom option opens the dialog, so the click event that follows does
     * not open it a second time.
     */
    private var customOpenedByCheck = false
    /**
     * Recurrence kind sent with the booking: "daily", "weekly" or "monthly".
     */
    private var multiType: String? = null
    private var multiWeekDays: String? = null
    private var multiMonthDate: String? = null
    var mode = CalendarMode.WEEKS

    /**
     * Confirmed custom picks, rebuilt from the adapters each time Done is pressed in the custom
     * dialog.
     */
    private val selectedMonthDates: ArrayList<String> = ArrayList()
    private val selectedWeekDays: ArrayList<String> = ArrayList()
    /**
     * Full item lists with their selection state, kept so that reopening the dialog or switching
     * its tabs restores earlier picks.
     */
    var lastSavedMonth: ArrayList<MultiData>? = null
    var lastSavedWeek: ArrayList<MultiData>? = null
    private lateinit var mDatesAdapter: CustomSelectionAdapter
    private lateinit var mWeekAdapter: CustomWeekSelectionAdapter

    override fun getLayoutResId(): Int = R.layout.activity_book_session
    /**
     * These base-class callbacks do nothing on this screen.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
    }

    override fun showLockScreen() {
    }

    override fun internetNotAvailable() {
    }

    override fun showMedicalHistoryView() {
    }

    override fun internalServer() {
    }

    companion object {
        /**
         * Builds the intent to open this screen, with KEY_BACK_ENABLE set to true.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, BookSessionActivity::class.java).apply {
                putExtra("KEY_BACK_ENABLE", true)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // The saved theme must be applied before super.onCreate so that the layout inflates with
        // it; -1 means no theme was saved, so the default theme stays.
        val sharedPreferencesTheme = getSharedPreferences("themePreferenceFile", MODE_PRIVATE)
        val themeResId = sharedPreferencesTheme.getInt("themeResId", -1)
        if (themeResId != -1) {
            setTheme(themeResId)
        }
        super.onCreate(savedInstanceState)
        (application as AppApplication).component.inject(this)
        presenter.injectView(this)
        // Loaded before initView, which reads nextAvailableSession and therapistId from it.
        appointmentData = userholder.getBookAppointmentData()
        findViewById<TextView>(R.id.tvTitle).gone()
        findViewById<ImageView>(R.id.ivLogoInTitle).visible()
        findViewById<TextView>(R.id.tvCancel).visible()
        statusBarColor(Color.WHITE)
        initView()
        handleClickEvent()

    }



    private fun handleClickEvent() {
        // Shows or hides the multi-session options and records the mode; turning it off leaves
        // multiType and the custom picks as they were, but Continue ignores them while isMulti is
        // false.
        findViewById<ToggleButton>(R.id.swMultiBook).setOnCheckedChangeListener { compoundButton, isChecked ->
            findViewById<LinearLayout>(R.id.llMultiSessionType).visibility = if (isChecked) View.VISIBLE else View.GONE
            isMulti = isChecked
        }
        // Checks run in order (type, duration when corporateId is 66, time, then the multi-session
        // rules), and the first failure shows a snackbar and stops.
        findViewById<Button>(R.id.btnBookContinue).setOnClickListener {
            if (sessionType.isEmpty())  {
                findViewById<RelativeLayout>(R.id.rlBookSession).setSnackBar(string_(R.string.error_select_session_type))
                return@setOnClickListener
            }
            if (userholder.getBookAppointmentData().corporateId.equals(66) && sessionSlot.isNullOrEmpty()) {
                findViewById<RelativeLayout>(R.id.rlBookSession).setSnackBar(string_(R.string.error_select_duration))
                return@setOnClickListener
            }
            if (selectedTime == null) {
                findViewById<RelativeLayout>(R.id.rlBookSession).setSnackBar(string_(R.string.error_select_time))
                return@setOnClickListener
            }
            var sessionCount = findViewById<EditText>(R.id.etSessionQuantity).text.toString().trim()
            if (isMulti) {
                // A recurring booking needs at least two sessions: "1" or an empty field is
                // refused, while "2" passes.
                if (sessionCount.isEmpty() || sessionCount.toInt() < 2) {
                    findViewById<RelativeLayout>(R.id.rlBookSession).setSnackBar(string_(R.string.error_session_quantity))
                    return@setOnClickListener
                }
                if (multiType.isNullOrEmpty()) {
                    findViewById<RelativeLayout>(R.id.rlBookSession).setSnackBar(string_(R.string.error_multi_session_interval))
                    return@setOnClickListener
                }
                // Extra checks apply only when the custom dialog was used: weekly needs at least
                // one weekday and monthly at least one date.
                if(isCustomAccessed.isNotEmpty()) {
                    if( multiType   == "weekly"){
                        if(selectedWeekDays.isEmpty()){
                            findViewById<RelativeLayout>(R.id.rlBookSession).setSnackBar(string_(R.string.select_value))
                            return@setOnClickListener
                        }
                    }else if( multiType   == "monthly"){
                        if(selectedMonthDates.isEmpty()){
                            findViewById<RelativeLayout>(R.id.rlBookSession).setSnackBar(string_(R.string.select_value))
                            return@setOnClickListener
                        }
                    }
                    else if(selectedWeekDays.isEmpty() && selectedMonthDates.isEmpty()){
                        findViewById<RelativeLayout>(R.id.rlBookSession).setSnackBar(string_(R.string.select_value))
                        return@setOnClickListener
                    }
                }
            }

            // The `!!` cannot fail here because the null check above returned early;
            // combineDateTime joins the chosen calendar date with the tapped slot's time.
            appointmentData.appointmentDateTime = combineDateTime(selectedDate, selectedTime!!)
            // Turns the screen's type key into the value stored on the booking; the empty fallback
            // is never reached here because an empty sessionType was refused above.
            appointmentData.appointmentType = when (sessionType) {
                "offline_appointment" -> "face_to_face"
                "phone_call_appointment" -> "phone_call"
                "online_appointment" -> "video"
                else -> ""
            }
            if (userholder.getBookAppointmentData().corporateId.equals(66)) {
                appointmentData.appointmentSlot = sessionSlot!!
            }
            appointmentData.isRecurring = isMulti
            // Preset values from the radio group are written first. When custom is active, they
            // are replaced by the joined custom picks. For example, weekly picks of "A" and "B"
            // become "a, b" through joinToString's default ", " separator and lowercase.
            if (isMulti) {
                appointmentData.recurringSessionCount = sessionCount
                appointmentData.recurringType = multiType
                if(multiType == "weekly") {
                    appointmentData.recurringWeekDays = multiWeekDays
                } else if(multiType == "monthly") {
                    appointmentData.recurringMonthDate = multiMonthDate
                }
                if(isCustomAccessed.isNotEmpty()){
                    if(multiType == "weekly"){
                        if(selectedWeekDays.size > 0){
                            multiWeekDays = selectedWeekDays.joinToString().lowercase()
                            appointmentData.recurringWeekDays = multiWeekDays
                        }
                    } else if(multiType == "monthly") {
                        if(selectedMonthDates.size > 0){
                            multiMonthDate = selectedMonthDates.joinToString().lowercase()
                            appointmentData.recurringMonthDate = multiMonthDate
                        }
                    }
                }
            }
            // The edited booking is stored in userholder before the confirmation screen opens, and
            // commonData travels in its intent.
            userholder.saveBookAppointmentData(appointmentData)
            startActivity(ConfirmBookingSessionActivity.newIntent(this, commonData))
        }

        // throttleFirst handles only the first tap in each one-second window, so quick repeat taps
        // do not fire several slot requests. The subscription is added to presenter.disposables,
        // so it is disposed along with them.
        RxView.clicks(findViewById<TextView>(R.id.tvStypePhone)).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe {
            sessionType = "phone_call_appointment"
            // The first argument is the view to highlight; the other two are reset to the
            // unselected look.
            typeSelection(findViewById(R.id.tvStypePhone), findViewById(R.id.tvStypeVideo), findViewById(R.id.tvStypeFaceToFace))
        }.addTo(presenter.disposables)

        RxView.clicks(findViewById<TextView>(R.id.tvStypeVideo)).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe {
            sessionType = "online_appointment"
            typeSelection(findViewById(R.id.tvStypeVideo), findViewById(R.id.tvStypeFaceToFace), findViewById(R.id.tvStypePhone))
        }.addTo(presenter.disposables)

        RxView.clicks(findViewById<TextView>(R.id.tvStypeFaceToFace)).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe {
            sessionType = "offline_appointment"
            typeSelection(findViewById(R.id.tvStypeFaceToFace), findViewById(R.id.tvStypePhone), findViewById(R.id.tvStypeVideo))
        }.addTo(presenter.disposables)
        // Duration buttons are built only when corporateId equals 66, one for each entry of
        // appointmentDuration; otherwise the section is hidden.
        if (userholder.getBookAppointmentData().corporateId.equals(66)) {
            findViewById<LinearLayout>(R.id.llSessionSlot).visibility = View.VISIBLE
            val durations = appointmentData.appointmentDuration
            if (durations != null && durations.size > 0) {
                for (i in 0 until durations.size) {
                    val slots = durations[i]
                    // Wrapping the context with DynTextUnSelectStyle gives each new button the
                    // unselected look from the start.
                    val t1 = TextView(
                            ContextThemeWrapper(
                                    this,
                                    R.style.DynTextUnSelectStyle
                            ), null, 0
                    )
                    // The loop index becomes the view id, and DeselectButtons finds the buttons
                    // again by these same numbers, 0 to size - 1.
                    t1.id = i
                    // A duration such as 30 is placed into the slot_min string as text.
                    t1.text = String.format(string_(R.string.slot_min), slots.toString() + "")
                    val lp = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f
                    )
                    // Margins are given in raw pixels, not dp.
                    lp.setMargins(0, 10, 12, 9)
                    t1.gravity = Gravity.CENTER
                    findViewById<LinearLayout>(R.id.llSessionSlots).addView(t1, lp)
                    // A tap records the duration and its index, then DeselectButtons restyles
                    // every button and fetches slots again for that duration.
                    t1.setOnClickListener { view ->
                        sessionSlot = slots
                        EnabledButton = t1.id
                        view.isSelected = true
                        DeselectButtons()
                    }

                }

            }
        }else{
            findViewById<LinearLayout>(R.id.llSessionSlot).visibility = View.GONE
        }
    }

    fun DeselectButtons() {
        // Reads theme attributes from AppTheme; index 1 supplies the selected background, and the
        // array is recycled at the end of the method.
        val typedArray: TypedArray = obtainStyledAttributes(
                R.style.AppTheme,
                R.styleable.Theme
        )
        // The `!!` assumes appointmentDuration is non-null, which holds because these buttons
        // exist only when it had entries.
        val count = appointmentData.appointmentDuration?.size!!

        // With three durations and button 1 tapped, buttons 0 and 2 get the rounded steel style
        // and button 1 gets the theme drawable with white text.
        for (i in 0 until count) {
            if (EnabledButton != i) {
                findViewById<TextView?>(i).background =
                        ContextCompat.getDrawable(this, R.drawable.time_rounded_corner)
                findViewById<TextView?>(i).setTextColor(
                        color_(R.color.steel)
                )
            } else {
                findViewById<TextView?>(EnabledButton).background =
                        typedArray.getDrawable(1)
                findViewById<TextView?>(EnabledButton).setTextColor(
                        color_(R.color.white)
                )
            }
        }

        // The slot list depends on the duration, so it is requested again with the new
        // sessionSlot.
        presenter.getAvailableSessionTimeSlots(sessionType, mSelectedDate, "" + appointmentData.therapistId, sessionSlot)
        typedArray.recycle()
    }

    private fun typeSelection(
        textViewEnable: TextView,
        textViewDisable1: TextView,
        textViewDisable2: TextView
    ) {
        // The selected background comes from the theme's attribute at index 1; the unselected one
        // is the rounded-corner drawable with steel text.
        val typedArray: TypedArray = obtainStyledAttributes(
            R.style.AppTheme,
            R.styleable.Theme
        )
        val enabledDrawable = typedArray.getDrawable(1)
        val disabledDrawable = ContextCompat.getDrawable(this, R.drawable.time_rounded_corner)
        val disabledColor = color_(R.color.steel)

        textViewEnable.background = enabledDrawable
        textViewEnable.setTextColor(color_(R.color.white))
        textViewDisable1.background = disabledDrawable
        textViewDisable1.setTextColor(disabledColor)
        textViewDisable2.background = disabledDrawable
        textViewDisable2.setTextColor(disabledColor)
        // Changing the type changes which slots apply, so they are fetched again using the current
        // date and duration.
        presenter.getAvailableSessionTimeSlots(
            sessionType,
            mSelectedDate,
            "" + appointmentData.therapistId,
            sessionSlot
        )
        typedArray.recycle()
    }

    private fun initView() {
        // Starts on the next available session when the booking has one, otherwise on today;
        // selectedDate, the calendar selection and the month label below use the same choice.
        mSelectedDate =
            if (appointmentData.nextAvailableSession.isNullOrBlank()) getTodayDateFormateWise() else
                convertToDate("" + appointmentData.nextAvailableSession)

        selectedDate = if (appointmentData.nextAvailableSession.isNullOrBlank()) Calendar.getInstance().time else
            convertToCalendayDay("" + appointmentData.nextAvailableSession)

        // Time slots are laid out four per row.
        findViewById<RecyclerView>(R.id.rvTimeSlots).layoutManager = GridLayoutManager(this, 4)

        val calendarView = findViewById<MaterialCalendarView>(R.id.bookingCalendarView)

        // The calendar's own header is hidden; tvMonth shows the month name instead.
        calendarView.setTopbarVisible(false)
        // The object named max holds January 1, fifty years back, and is passed as the minimum;
        // min holds December 31, fifty years ahead, and is passed as the maximum. In year Y, the
        // range runs from Y-50 to Y+50.
        val max = Calendar.getInstance()
        max.add(Calendar.YEAR, -50)
        max[max[Calendar.YEAR], Calendar.JANUARY] = 1
        val min = Calendar.getInstance()
        min.add(Calendar.YEAR, 50)
        min[min[Calendar.YEAR], Calendar.DECEMBER] = 31
        calendarView.state()
                .edit()
                .setMinimumDate(max.time)
                .setMaximumDate(min.time)
                .commit()


        // The calendar's selection and its visible page are both set to the starting date, so that
        // date is highlighted and in view.
        calendarView.selectedDate =
            if (appointmentData.nextAvailableSession.isNullOrBlank()) CalendarDay.today() else
                CalendarDay(convertToCalendayDay("" + appointmentData.nextAvailableSession))
        calendarView.setCurrentDate(
            if (appointmentData.nextAvailableSession.isNullOrBlank()) CalendarDay.today() else
                CalendarDay(convertToCalendayDay("" + appointmentData.nextAvailableSession)), true)

        // Shows the full month name of the starting date, formatted with "MMMM" in the default
        // locale.
        findViewById<TextView>(R.id.tvMonth).text =
            if (appointmentData.nextAvailableSession.isNullOrBlank()) getMonthName() else
                SimpleDateFormat("MMMM").format(convertToCalendayDay("" + appointmentData.nextAvailableSession).time)

        calendarView.addDecorators(PastDayDecorator(this))

        // Only the month name is shown, so the current Calendar is reused with its day set to 1,
        // so that a shorter month cannot roll over, and its month replaced.
        calendarView.setOnMonthChangedListener { widget, date ->
            val cal = Calendar.getInstance()
            cal[Calendar.DAY_OF_MONTH] = 1
            cal[Calendar.MONTH] = date.month
            findViewById<TextView>(R.id.tvMonth).text = SimpleDateFormat("MMMM").format(cal.time)
        }

        val openCalBtn = findViewById<ImageView>(R.id.ivOpenCal)
        openCalBtn.setOnClickListener {
            // The rotation is taken from the state before it flips: 0 when moving to week mode,
            // 180 when moving to month mode.
            openCalBtn.rotation = if (showDescription) 180f else 0f
            if (showDescription) {
                showDescription = false
                calendarView.state().edit().setCalendarDisplayMode(CalendarMode.MONTHS).commit()
            } else {
                showDescription = true
                calendarView.state().edit().setCalendarDisplayMode(CalendarMode.WEEKS).commit()
            }
        }

        // Acts only when a day becomes selected (b is true); clearing a selection does nothing.
        calendarView.setOnDateChangedListener { materialCalendarView, date, b ->
            if (b) {
                selectedDate = date.date
                val formatter = SimpleDateFormat("yyyy-MM-dd")
                // The code treats date.month as zero-based and adds 1. Month 2 and day 5 give
                // "YYYY-3-5", which parse and format turn into the padded "YYYY-03-05".
                mSelectedDate =
                    formatter.format(formatter.parse("${date.year}-${date.month + 1}-${date.day}"))
                presenter.getAvailableSessionTimeSlots(
                    sessionType,
                    mSelectedDate,
                    "" + appointmentData.therapistId,
                    sessionSlot
                )
            }
        }
        // The first request uses the starting date; sessionType is still empty at this point
        // unless a type was already tapped.
        presenter.getAvailableSessionTimeSlots(
            sessionType,
            mSelectedDate,
            "" + appointmentData.therapistId
        )
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        // While loading, the progress view replaces the slot list; the safe calls make nothing
        // happen if a view is absent.
        findViewById<RecyclerView>(R.id.rvTimeSlots)?.visibility =
            if (isShow) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.progress)?.visibility =
            if (isShow) View.VISIBLE else View.GONE

    }

    override fun populateSlots(availableSlots: List<AvailableSlots>) {
        // Any earlier pick belongs to the old list, so it is cleared before the new adapter is
        // shown.
        selectedTime = null
        mAdapter = AvailableSlotsAdapter(
            this,
            this, availableSlots
            , true
        )
        findViewById<RecyclerView>(R.id.rvTimeSlots).adapter = mAdapter
    }

    override fun saveCommonData(common: AvailableSlotsCommon) {
        // Kept as JSON so it can be passed as a string to the confirmation screen.
        commonData = Gson().toJson(common)
    }

    override fun getContext(): Context {
        return this;
    }

    override fun displayEmptyDataError(isShow: Boolean) {
        // Shows the no-slots message in place of the list; when empty, the picked time is also
        // cleared so it cannot be submitted.
        findViewById<TextView>(R.id.tvEmptySlots).visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.rvTimeSlots).visibility = if (isShow) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tvEmptySlots).text = string_(R.string.text_no_time_slots)
        if (isShow) {
            selectedTime = null
        }
    }

    override fun showMultiBookingFlow(common: AvailableSlotsCommon) {
        //Check here if flag available then show view or else hide the view
        findViewById<RelativeLayout>(R.id.lnMultiBooking).visibility =
                if (common.isFirstAppointmentDone) View.VISIBLE else View.GONE
        findViewById<View>(R.id.viewMultiBook).visibility =
                if (common.isFirstAppointmentDone) View.VISIBLE else View.GONE

        // The free-sessions text is shown when freeAppointmentCount is non-null; otherwise the
        // view is hidden.
        if (common.freeAppointmentCount != null) {
            findViewById<TextView>(R.id.tvFreeSessionLeft).text =
                    String.format(
                            getString(
                                    R.string.text_you_have_session,
                                    common.freeAppointmentCount
                            )
                    )
        } else {
            findViewById<TextView>(R.id.tvFreeSessionLeft).visibility = View.GONE
        }

        // Labels use the weekday and day of selectedDate at the moment the presenter calls this,
        // not any date picked afterwards.
        findViewById<RadioButton>(R.id.rbSessionWeekly).text = String.format(
                getString(R.string.text_weekly, selectedDate.getDayFromDate())
        )

        findViewById<RadioButton>(R.id.rbSessionMonthly).text =
                String.format(
                        getString(
                                R.string.text_monthly,
                                selectedDate.getJustDateWithExtensionFormat()
                        )
                )

        // This listener is replaced each time the presenter calls this method.
        findViewById<RadioGroup>(R.id.rgSessionType).setOnCheckedChangeListener { radioGroup, i ->
            val radioButton: RadioButton = radioGroup.findViewById(i)
            // The child's position decides the case: 0 daily, 1 weekly, 2 monthly, 3 custom.
            // Reordering the radio buttons in the layout changes which case each option runs.
            val index: Int = findViewById<RadioGroup>(R.id.rgSessionType).indexOfChild(radioButton)
            when (index) {
                0 -> {
                    isCustomAccessed = ""
                    multiType = "daily"
                    findViewById<TextView>(R.id.tvCustomSelection).gone()
                }
                1 -> {
                    isCustomAccessed = ""
                    multiType = "weekly"
                    findViewById<TextView>(R.id.tvCustomSelection).gone()
                    // Preset weekly repeats on the weekday of selectedDate, in lowercase.
                    multiWeekDays = selectedDate.getDayFromDate().lowercase()
                }
                2 -> {
                    isCustomAccessed = ""
                    multiType = "monthly"
                    findViewById<TextView>(R.id.tvCustomSelection).gone()
                    // Preset monthly repeats on the day of month that getDay returns for
                    // selectedDate.
                    multiMonthDate = getDay(selectedDate)
                }
                3 -> {
                    // Set before the dialog opens, so the click handler that runs after this check
                    // only clears the flag.
                    customOpenedByCheck = true
                    customBookingDialog()
                }
            }
        }
        // A tap on the already checked custom option fires no checked-change, so the click
        // reopens the dialog. A tap that just checked it has already opened the dialog above.
        findViewById<RadioGroup>(R.id.rgSessionType).getChildAt(3).setOnClickListener {
            if (customOpenedByCheck) {
                customOpenedByCheck = false
            } else {
                customBookingDialog()
            }
        }
    }

    override fun onSelection(availableSlots: AvailableSlots) {
        // Stores the tapped slot's start time as a Date; Continue combines it with selectedDate.
        selectedTime = getDatefromString(availableSlots.startTime)
    }

    override fun displayMessage(message: String) {

    }

    override fun showLanguage(data: java.util.ArrayList<LanguageData>) {

    }

    private fun customBookingDialog() {
        // Adapters are rebuilt for each opening from the saved lists, so earlier picks show again.
        setArrays()
        val contentView: View = View.inflate(this, R.layout.dialog_custom_booking, null)
        val alertDialog: AlertDialog = AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        alertDialog.setView(contentView)
        contentView.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            alertDialog.dismiss()
        }

        val recyclerView = contentView.findViewById<RecyclerView>(R.id.rvDays)
        // Seven columns, used for both the 31 dates and the weekday list.
        recyclerView.layoutManager =
                GridLayoutManager(this, 7)
        val itemSpace: Int = resources.getDimensionPixelSize(R.dimen.spacing_micro_3)
        recyclerView.addItemDecoration(SpacesItemDecoration(itemSpace))
        val radioGrp = contentView.findViewById<RadioGroup>(R.id.rgCustomType)
        // Reopens on the weekly tab only if weekly was the last custom choice. In every other case
        // it opens on monthly and also sets multiType to monthly.
        if (isCustomAccessed == "weekly") {
            isCustomAccessed = "weekly"
            val radioButton: View = radioGrp.getChildAt(1)
            radioGrp.check(radioButton.id)
            recyclerView.adapter = mWeekAdapter
        } else {
            isCustomAccessed = "monthly"
            multiType = "monthly"
            val radioButton: View = radioGrp.getChildAt(0)
            radioGrp.check(radioButton.id)
            recyclerView.adapter = mDatesAdapter
        }
        // Switching tabs saves the outgoing adapter's items and restores the incoming one's saved
        // list. The `!!` relies on setArrays having filled both lists before this.
        radioGrp.setOnCheckedChangeListener { radioGroup, i ->
            val radioButton: RadioButton = radioGroup.findViewById(i)
            val index: Int = radioGrp.indexOfChild(radioButton)
            when (index) {
                0 -> {
                    isCustomAccessed = "monthly"
                    multiType = "monthly"
                    lastSavedWeek = mWeekAdapter.all
                    mDatesAdapter.setLastRecords(lastSavedMonth!!)
                    recyclerView.adapter = mDatesAdapter
                }
                1 -> {
                    isCustomAccessed = "weekly"
                    multiType = "weekly"
                    lastSavedMonth = mDatesAdapter.all
                    mWeekAdapter.setLastRecords(lastSavedWeek!!)
                    recyclerView.adapter = mWeekAdapter
                }
            }
        }
        // Done collects the selected items' genderName values. For example, monthly picks "5" and
        // "20" give "5, 20" and the label "Monthly on 5, 20". Weekly picks pass through
        // convertDayFromFormat and are lowercased.
        contentView.findViewById<TextView>(R.id.btnCustomDone).setOnClickListener {
            var selected = ""
            if (multiType == "monthly") {
                isCustomAccessed = "monthly"
                selectedMonthDates.clear()
                for (z in 0 until mDatesAdapter.selected.size) {
                    selectedMonthDates.add(mDatesAdapter.selected[z].genderName)
                }
                multiMonthDate = selectedMonthDates.joinToString()
                selected = "Monthly on $multiMonthDate"
            } else if (multiType == "weekly") {
                isCustomAccessed = "weekly"
                selectedWeekDays.clear()
                for (z in mWeekAdapter.selected.indices) {
                    selectedWeekDays.add(convertDayFromFormat(mWeekAdapter.selected[z].genderName))
                }
                multiWeekDays = selectedWeekDays.joinToString().lowercase()
                selected = "Weekly on $multiWeekDays"
            }
            // With nothing picked, a toast appears and the dialog stays open; otherwise it closes
            // and the summary shows under the radio group.
            if(multiType == "weekly"){
                if(selectedWeekDays.isEmpty()){
                    Toast.makeText(this, string_(R.string.select_value), Toast.LENGTH_LONG).show()
                } else{
                    alertDialog.dismiss()
                    val thetext = findViewById<TextView>(R.id.tvCustomSelection)
                    thetext.visibility = View.VISIBLE
                    thetext.text = selected
                }
            }
            if(multiType == "monthly"){
                if(selectedMonthDates.isEmpty()){
                    Toast.makeText(this, string_(R.string.select_value), Toast.LENGTH_LONG).show()
                } else{
                    alertDialog.dismiss()
                    val thetext = findViewById<TextView>(R.id.tvCustomSelection)
                    thetext.visibility = View.VISIBLE
                    thetext.text = selected
                }
            }
        }
        // The dialog cannot be dismissed by tapping outside or by back, so it closes only through
        // Cancel or a successful Done. Cancel keeps whatever state Done last set.
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * When the saved lists exist, they are reused so that selections survive. Otherwise fresh
     * lists are built from day numbers 1 to 31 and the custom_week string array, and these lists
     * are then saved as the adapters' items.
     */
    private fun setArrays() {
        var mArrayDates = arrayOf("1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30","31")
        if (lastSavedMonth != null) {
            mDatesAdapter =
                    CustomSelectionAdapter(this, lastSavedMonth!!)
        } else {
            val lastRecordsMonth: java.util.ArrayList<MultiData> =
                    java.util.ArrayList<MultiData>()
            for (i in 0 until mArrayDates.size) {
                lastRecordsMonth.add(
                        MultiData(
                                mArrayDates[i]
                        )
                )
            }
            mDatesAdapter =
                    CustomSelectionAdapter(
                            this,
                            lastRecordsMonth
                    )
            // Save all records to the last saved in order to append
            lastSavedMonth = mDatesAdapter.all
        }

        // Set data for Weeks
        if (lastSavedWeek != null) {
            mWeekAdapter =
                    CustomWeekSelectionAdapter(
                            this,
                            lastSavedWeek!!
                    )
        } else {
            val mArrayWeeks: Array<String> =
                resources.getStringArray(R.array.custom_week)
            val lastRecordsWeek: java.util.ArrayList<MultiData> =
                    java.util.ArrayList<MultiData>()
            for (week in mArrayWeeks) {
                lastRecordsWeek.add(
                        MultiData(
                                week
                        )
                )
            }
            mWeekAdapter = CustomWeekSelectionAdapter(
                    this,
                    lastRecordsWeek
            )
            // Save all records to the last saved in order to append
            lastSavedWeek = mWeekAdapter.all
        }

    }

    /**
     * Puts the same space on all four sides of each item, so neighbouring items end up 2 × space
     * apart and the outer edges get one space.
     */
    class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.left = space
            outRect.right = space
            outRect.bottom = space
            outRect.top = space
        }
    }
}
