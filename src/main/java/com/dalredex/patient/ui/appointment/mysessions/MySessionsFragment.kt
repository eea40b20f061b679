/*
 * Shows a patient's upcoming or past sessions as a paged list with a date calendar, and routes row
 * actions (cancel, pay, walk-in check, joining a waiting room) to the presenter or to other
 * screens. onCreate reads the tab type and binds the presenter. For the upcoming tab it also opens
 * an ActionCable subscription that flags matching rows as wait-room ready. onViewCreated builds
 * the adapter and calendar and asks for the first page, and showAppointments appends each page,
 * arms next-page loading on scroll and resumes a join that started from a notification. Filter
 * changes, date picks and some errors reset the presenter's nextPage to "1", clear the list and
 * reload.
 */
package com.dalredex.patient.ui.appointment.mysessions

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.checkRequiredPermission
import com.dalredex.patient.commons.extensions.getFragmentView
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.requestRequiredPermission
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.setSnackBarSucess
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.commons.helper.PastDayDecorator
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.appointment.appointmentdetails.AppointmentDetailsActivity
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.call.callpermissionsetup.CallPermissionSetupActivity
import com.dalredex.patient.ui.call.incomingcall.IncomingCallActivity
import com.dalredex.patient.ui.call.model.SessionResponse
import com.dalredex.patient.ui.paymentcards.selectpaymentcard.SelectCardActivity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.gson.Gson
import com.hosopy.actioncable.ActionCable
import com.hosopy.actioncable.Channel
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener

import java.net.URI
import java.text.SimpleDateFormat

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_my_appointments.*

import timber.log.Timber

/**
 * One instance serves one tab, chosen by the TYPE argument, and plays four roles: presenter view,
 * adapter row callback, filter target of the host activity, and wait-room eligibility view.
 */
class MySessionsFragment : Fragment(), MySessionsPresenter.View, MySessionsAdapter.AppointmentInterface,
    MySessionsActivity.FilterInterface, MySessionsPresenter.WaitRoomEligibleView {
    /**
     * Injected in onCreate from the application component, so no presenter call may run before
     * that point.
     */
    @Inject
    lateinit var presenter: MySessionsPresenter
    private var mAnalytics: Analytics? = null
    /**
     * Holds TAB_UPCOMING or TAB_PREVIOUS. It picks the "upcoming" or "past" query, and only the
     * upcoming value turns on the cable subscription and the past-day decorator.
     */
    private var type = 0
    private var isFilter = false
    /**
     * True from showProgress until hideProgress. While it is set, the scroll listener asks for no
     * further page.
     */
    private var isLoading: Boolean = false
    /**
     * Set when the first page arrives. The retry button fetches again only while this is still
     * false.
     */
    private var isGetAppointmentCalled: Boolean = false
    private lateinit var mAdapter: MySessionsAdapter
    /**
     * Tab index set by refreshFragmentData. There, 0 selects the upcoming query.
     */
    private var position: Int = 0
    @Inject
    lateinit var userholder: UserHolder
    /**
     * Pushed in through isInternetConnected(Boolean) and read only by the retry button.
     */
    private var isInternetConnected: Boolean = true
    //Filter Variables
    private var searchName: String = ""
    /**
     * Each of these filter values is sent with every presenter.getAppointments call from this
     * class.
     */
    private var sessionProvider: String = ""
    private var sessionType: String = ""
    /**
     * Row position captured when a cancel is confirmed. removeCancelledAppointment, called later
     * by the presenter, hands it to the adapter; it stays -1 until then.
     */
    private var removePos = -1
    /**
     * A yyyy-MM-dd string that stays empty until a calendar day is selected.
     */
    private var mSelectedDate: String = ""

    /**
     * Read-only access to the current filter values.
     */
    val filterProvider: String
        get() = sessionProvider

    val filterType: String
        get() = sessionType

    /**
     * Returns the host activity rather than the fragment's own nullable context. Through
     * requireActivity it throws if the fragment is not attached.
     */
    override fun getContext(): Context {
       return requireActivity()
    }

    val filterName: String
        get() = searchName


    /**
     * Order matters here: injection must come before injectView and injectEligibleView, and both
     * views must be bound before getPatientProfile can report back.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws unless the fragment was built with arguments, as newInstance
        // does.
        type = requireArguments().getInt("TYPE")
        isFilter = requireArguments().getBoolean("FILTER")
        requireActivity().let {
            (it.application as AppApplication).component.inject(this)
            presenter.injectView(this)
            presenter.injectEligibleView(this)
            presenter.getPatientProfile()
        }

        // Only the upcoming tab subscribes, because wait-room activation applies to future
        // sessions.
        if (type == TAB_UPCOMING) {
            initCableToEnableWaitRoom()
        }
        // The notification's appointment JSON is stored in the shared companion field.
        // showAppointments later matches it against loaded rows.
        if (requireActivity().intent.hasExtra(NOTIFICATION_JOIN_CALL)) {
            appointmentToJoin = Gson().fromJson(
                requireActivity().intent.getStringExtra(NOTIFICATION_JOIN_CALL),
                Appointment::class.java
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return getFragmentView(inflater, R.layout.fragment_my_appointments)
    }


    /**
     * Registers this fragment with the host activity for filter callbacks, then builds the list,
     * the calendar range and the listeners before the first load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAnalytics = Analytics(requireActivity())
        (activity as MySessionsActivity?)?.setSendData(this)
        // The adapter keeps this list as mList. Null entries in it serve as loading-footer rows
        // (see showProgress).
        val mList: ArrayList<Appointment?> = ArrayList()
        mAdapter = MySessionsAdapter(userholder, requireActivity(), this, mList, type)
        rvMyAppointments.layoutManager = LinearLayoutManager(requireActivity())
        rvMyAppointments.addItemDecoration(DividerItemDecoration(rvMyAppointments.context, DividerItemDecoration.VERTICAL))
        rvMyAppointments.adapter = mAdapter
        tvEmptyError.gone()
        // The range runs from 1 January fifty years back to 31 December fifty years ahead. For a
        // current year Y, that is Y-50-01-01 to Y+50-12-31. The indexed assignment calls
        // Calendar.set(year, month, date).
        val calendarStart = java.util.Calendar.getInstance()
        calendarStart.add(java.util.Calendar.YEAR, -50)
        calendarStart[calendarStart[java.util.Calendar.YEAR], java.util.Calendar.JANUARY] = 1
        val calendarEnd = java.util.Calendar.getInstance()
        calendarEnd.add(java.util.Calendar.YEAR,50)
        calendarEnd[calendarEnd[java.util.Calendar.YEAR], java.util.Calendar.DECEMBER] = 31
        calendarView.state().edit()
            .setMinimumDate(calendarStart.time)
            .setMaximumDate(calendarEnd.time)
            .commit()

        if(type == TAB_UPCOMING) {
            calendarView.addDecorators(
                activity?.let { PastDayDecorator(it) } )
        }
        // Only a selection reloads; a deselect callback leaves the list and mSelectedDate
        // unchanged.
        calendarView.setOnDateChangedListener(object : OnDateSelectedListener{
            override fun onDateSelected(
                widget: MaterialCalendarView,
                date: CalendarDay,
                selected: Boolean
            ) {
                if (selected) {
                    displayEmptyDataView(false)
                    // The string is built with unpadded parts, and the code adds one to
                    // CalendarDay.month. Parsing and formatting again pads the result. For
                    // example, year Y, month index 2, day 5 gives "Y-3-5", which formats to
                    // "Y-03-05".
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    val d = sdf.parse("" + date.year + "-" + (date.month + 1) + "-" + date.day)
                    mSelectedDate = sdf.format(d!!)
                    // Paging is reset before the list is cleared, so getAppointments fetches page
                    // 1 for the new date.
                    presenter.nextPage = "1"
                    mAdapter.mList.clear()
                    rvMyAppointments.adapter?.notifyDataSetChanged()
                    getAppointments()
                }
            }

        })
        // When online, this hides the offline panel and shows either the empty message or the
        // list. When offline and a page has loaded before, it shows the offline state again.
        // Independently, if no page has arrived yet, it requests one whatever the connectivity.
        btnRetry.setOnClickListener {
            if (isInternetConnected) {
                setVisibleAppointmentView(true)
                if(mAdapter.mList.size==0){
                    displayEmptyDataView(true)
                } else {
                    rvMyAppointments.visible()
                }
            } else if(isGetAppointmentCalled){
                internetNotAvailable()
            }
            if (!isGetAppointmentCalled) {
                if (type == TAB_UPCOMING) {
                    presenter.getAppointments(searchName, sessionProvider, sessionType, mSelectedDate,
                        UPCOMING_APPOINTMENT
                    )
                } else {
                    presenter.getAppointments(searchName, sessionProvider, sessionType, mSelectedDate,
                        COMPLETED_APPOINTMENT
                    )
                }
            }

        }
        // First load, using the empty filters and no date.
        getAppointments()
    }


    /**
     * Maps the tab type to the query string. The presenter tracks which page comes next through
     * nextPage.
     */
    private fun getAppointments() {
        if (type == TAB_UPCOMING) {
            presenter.getAppointments(searchName, sessionProvider, sessionType, mSelectedDate,
                UPCOMING_APPOINTMENT
            )
        } else {
            presenter.getAppointments(searchName, sessionProvider, sessionType, mSelectedDate,
                COMPLETED_APPOINTMENT
            )
        }
    }

    //---------- Cable
    private val uri = URI(com.dalredex.patient.BuildConfig.ACTION_URL)
    /**
     * The consumer is created for every instance, including the past tab. It connects only in
     * initCableToEnableWaitRoom, but onDestroy disconnects it in every case.
     */
    private val consumer = ActionCable.createConsumer(uri)

    private fun disconnectConsumer() {
        consumer.disconnect()
    }

    /**
     * Subscribes to "AppointmentChannel" with the user's token. Each received JSON message is
     * parsed into a SessionResponse, and the rows it names are flagged.
     */
    private fun initCableToEnableWaitRoom() {
        val channel = Channel("AppointmentChannel")
        channel.addParam("auth_token", userholder.token)
        consumer.subscriptions.create(channel)
            .onConnected { Timber.d("cableDebug onConnected") }
            .onRejected { Timber.d("cableDebug onRejected") }
            .onReceived { data ->
                val sessionResponse: SessionResponse =
                    Gson().fromJson(data, SessionResponse::class.java)
                Timber.d("cableDebug onReceived:: $sessionResponse")
                // Only code 700 is acted on; any other message is logged and dropped.
                if (sessionResponse.code == 700) {
                    val appointmentId = sessionResponse.appointmentId
                    // The list is read and the adapter notified on the UI thread because
                    // the list is changed there and RecyclerView must be updated there.
                    activity?.runOnUiThread {
                        // Any exception is logged and swallowed. That includes touching mAdapter
                        // when a message arrives before onViewCreated has set it.
                        try {
                            val list = mAdapter.mList
                            if (list.size > 0) {
                                // The loop does not stop at a match, so every row with that id is
                                // flagged. Each match triggers a full refresh.
                                for (i in 0 until list.size) {
                                    if (appointmentId == list[i]?.appointmentId) {
                                        list[i]?.activateWaitRoom = true
                                        mAdapter.notifyDataSetChanged()
                                    }
                                }
                            }
                        } catch (ignore: Exception) {
                            Timber.d("Cable Exception $ignore")
                        }
                    }
                }
            }
            .onDisconnected { Timber.d("cableDebug onDisconnected") }
            .onFailed { e ->
                Timber.d("cableDebug onFailed: ${e.message}")
                e.printStackTrace()
            }
        // Called after the subscription is registered, so that callbacks are in place before
        // messages flow.
        consumer.connect()
    }
    /**
     * Closes the socket and lets the presenter release its pending work when the fragment goes
     * away.
     */
    override fun onDestroy() {
        super.onDestroy()
        disconnectConsumer()
        presenter.safeDispose()
    }

    /**
     * Appends one page and refreshes only the new range. For example, with 10 rows and 5 new ones
     * it calls notifyItemRangeInserted(10, 5), which covers positions 10 to 14.
     */
    override fun showAppointments(appointments:  ArrayList<Appointment>) {
        rvMyAppointments.visible()
        isGetAppointmentCalled = true
        val insertStart = mAdapter.mList.size
        mAdapter.mList.addAll(appointments)
        mAdapter.notifyItemRangeInserted(insertStart, appointments.size)
        // Each call replaces the previous scroll listener, so only one is ever attached.
        nsvSessions.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val view = v.getChildAt(0)
            // This is how far the content can scroll. For example, 5000 px of content in an 1800
            // px viewport gives 3200, so the next page is requested once scrollY passes 2199, that
            // is, within 1000 px of the bottom.
            val diff: Int = view.measuredHeight - (v.measuredHeight)
            if (scrollY > diff - 1000 && !isLoading) {
                if (type == TAB_UPCOMING) {
                    presenter.getAppointments(searchName, sessionProvider, sessionType, mSelectedDate,
                        UPCOMING_APPOINTMENT
                    )
                } else {
                    presenter.getAppointments(searchName, sessionProvider, sessionType, mSelectedDate,
                        COMPLETED_APPOINTMENT
                    )
                }
            }
        })

        // A join from a notification goes ahead only after that appointment appears in a loaded
        // page. The check returns on the first match and clears the extra, so eligibility is asked
        // for at most once.
        if (mAdapter.mList.size > 0 && requireActivity().intent.hasExtra(NOTIFICATION_JOIN_CALL) && appointmentToJoin != null) {
            for (i in mAdapter.mList.indices) {
                val appointment = mAdapter.mList[i]
                // Null entries are loading placeholders and are skipped.
                if (appointment != null) {
                    if (appointment.appointmentId == appointmentToJoin.appointmentId) {
                        requireActivity().intent.removeExtra(NOTIFICATION_JOIN_CALL)
                        presenter.checkWaitRoomEligibility(appointment)
                        return
                    }
                }
            }
        }
    }

    /**
     * Logs a "booked_appointment_delete" event with is_deleted set to "yes".
     */
    override fun captureAnalyticsForDeleteAppointment() {
        val getMap = Bundle()
        getMap.putString("is_deleted", "yes")
        mAnalytics?.captureEvent("booked_appointment_delete", getMap)
    }

    override fun internalServer() {
        setSnackBar(flMyAppointment, string_(requireActivity(), R.string.error_internal_server))
    }

    override fun displayMessage(message: String) {
        setSnackBar(flMyAppointment, message)
    }

    /**
     * Runs after the walk-in status update. It shows the message and reloads from page 1, so the
     * changed row appears with its new state.
     */
    override fun offlineappointmentjoined(message: String) {
        displayMessage(message)
        mAdapter.mList.clear()
        rvMyAppointments.adapter?.notifyDataSetChanged()
        presenter.nextPage = "1"
        getAppointments()
    }

    /**
     * Switches between the list and the empty message, and always hides the offline panel.
     */
    override fun displayEmptyDataView(isShow: Boolean) {
        rvMyAppointments.visibility = if (isShow) View.GONE else View.VISIBLE
        tvEmptyError.visibility = if (isShow) View.VISIBLE else View.GONE
        llInternetView.gone()
    }

    /**
     * The safe call makes this a no-op when the progress view lookup gives null.
     */
    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * isLoading is set at once to block further scroll requests. The null footer row is added in a
     * post, so it is inserted after the current layout pass rather than during a scroll callback.
     */
    override fun showProgress() {
        isLoading = true
        rvMyAppointments.post {
            mAdapter.mList.add(null)
            mAdapter.notifyItemInserted(mAdapter.mList.size - 1)
        }
    }

    /**
     * remove(null) drops the first null entry. For example, with 15 rows and a footer at index 15,
     * the size after removal is 15, which is the position that gets reported.
     */
    override fun hideProgress() {
        isLoading = false
        mAdapter.mList.remove(null)
        mAdapter.notifyItemRemoved(mAdapter.mList.size)
    }

    /**
     * Shows a dialog built from the dialog_emdr_info layout; it has no buttons wired here.
     */
    override fun openEdmrInfo(appointment: Appointment) {
        val view = View.inflate(requireActivity(), R.layout.dialog_emdr_info, null)
        val bttm =
            AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme).create()
        bttm.setView(view)
        bttm.show()
    }

    /**
     * IncomingCallActivity.isVideoCallOnGoing is a shared flag; while it is set, no new join
     * starts. Otherwise the appointment is stored in the companion field, and the permission
     * check, then the location check, follow.
     */
    override fun joinWaitRoom(appointment: Appointment) {
        if (IncomingCallActivity.isVideoCallOnGoing) {
            displayError(string_(requireActivity(), R.string.text_already_join_consultation))
        } else {
            appointmentToJoin = appointment
            checkPermissions()
        }
    }

    /**
     * Both fine and coarse location must already be granted before the location services are
     * checked.
     */
    private fun checkPermissions() {
        if (
            checkRequiredPermission(
                requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) &&
            checkRequiredPermission(
                requireActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            initializeSimpleLocation()
        } else {
            informUserAboutLocationMandate()
        }
    }

    /**
     * Reuses the cancel-appointment layout with relabelled text to explain why location is needed.
     * Continue requests the permissions, and Cancel simply closes the dialog.
     */
    private fun informUserAboutLocationMandate() {

        val view = View.inflate(requireActivity(), R.layout.dialog_cancel_appointment, null)
        val informLocationDialog =
            AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme).create()
        informLocationDialog.setView(view)
        view.findViewById<TextView>(R.id.cancelAppointHeader).text = getString(R.string.safety_measure)
        view.findViewById<TextView>(R.id.cancelAppointInfo).text = getString(R.string.location_safety_description)
        view.findViewById<TextView>(R.id.cancelAppointNo).text = getString(R.string.cancel)
        view.findViewById<TextView>(R.id.cancelAppointYes).text = getString(R.string.continue_text)
        view.findViewById<TextView>(R.id.cancelAppointNo).setOnClickListener {
            informLocationDialog.dismiss()
        }
        view.findViewById<TextView>(R.id.cancelAppointYes).setOnClickListener {
            requestPermissions()
            informLocationDialog.dismiss()
        }
        informLocationDialog.show()
    }

    /**
     * The request code here must match the one checked in onRequestPermissionsResult.
     */
    private fun requestPermissions() {
        requestRequiredPermission(
            requireActivity(), arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            REQUEST_CODE_VIDEO_CHAT
        )
    }

    /**
     * Uses the same dialog as cancelling, in walk-in mode, with no row position.
     */
    override fun joinOfflineWaitRoom(appointment: Appointment) {
        cancelAppointDialog(appointment, -1, false)
    }

    /**
     * The details screen receives the appointment serialized as JSON.
     */
    override fun onClickOfPreviousAppointment(appointment: Appointment) {
        startActivity(
            AppointmentDetailsActivity.newIntent(
                requireActivity(),
                Gson().toJson(appointment)
            )
        )
    }

    override fun intentToWaitingRoom(appointment: Appointment) {
        startActivity(
            CallPermissionSetupActivity.newIntent(
                requireActivity(),
                appointment
            )
        )
    }

     override fun errorNotEligible() {
        setSnackBar(flMyAppointment, string_(requireActivity(), R.string.error_not_eligible_to_take_call))
    }

    /**
     * An expired session triggers a reload from page 1, so the stale row is replaced.
     */
    override fun displayAppointmentExpiredError() {
        setSnackBar(flMyAppointment, string_(requireActivity(), R.string.error_appointment_expired))
        presenter.nextPage = "1"
        mAdapter.mList.clear()
        rvMyAppointments.adapter?.notifyDataSetChanged()
        getAppointments()
    }

    override fun displayError(message: String) {
        setSnackBar(flMyAppointment, message)
    }

    override fun cancelAppointment(appointment: Appointment, position: Int) {
        cancelAppointDialog(appointment, position, true)
    }

    /**
     * This is started from the activity, so the result goes to the activity's onActivityResult
     * under code 790, not to this fragment. The ID and slot are passed as strings.
     */
    override fun payNow(appointment: Appointment) {
        requireActivity().startActivityForResult(
            SelectCardActivity.newIntent(requireActivity(), "PAYMENT_PENDING", discountedPrice = appointment.appointmentPrice)
                .putExtra("APPOINTMENT_ID", appointment.appointmentId.toString())
                .putExtra("APPOINTMENT_DATE", appointment.startTime)
                .putExtra("APPOINTMENT_SLOT", appointment.duration.toString()),
            790
        )
    }


    /**
     * Relies on removePos having been stored when the cancel was confirmed in cancelAppointDialog.
     */
    override fun removeCancelledAppointment(appointmentId: Int, message: String) {
        setSnackBarSucess(flMyAppointment, message)
        mAdapter.removeAppointment(appointmentId, removePos)
    }

    /**
     * The results follow the order of the requested array, fine then coarse. Both must be granted
     * before the location check runs.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (
            requestCode == REQUEST_CODE_VIDEO_CHAT &&
            grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
            grantResults[1] == PackageManager.PERMISSION_GRANTED
        ) {
            initializeSimpleLocation()
        }
    }


    /*******************************
     * Opens the waiting room when GPS and network location are both enabled,
     * otherwise asks the user to change the location settings
     **********************************/
    fun initializeSimpleLocation() {
        // Both providers must be on. A failing query leaves its flag false. For example, GPS on
        // with network off leads to setLocationAccuracy. appointmentToJoin must already be set,
        // either by joinWaitRoom or from the notification extra.
        val manager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager

        var gps_enabled = false
        var network_enabled = false

        try {
            gps_enabled = manager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        try {
            network_enabled = manager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        if (gps_enabled && network_enabled) {
            intentToWaitingRoom(appointmentToJoin)
        } else {
            // notify user
            setLocationAccuracy()
        }
    }

    /**
     * Asks the settings client whether a high-accuracy request (10 s interval, 5 s fastest) can be
     * met. If not and the problem can be resolved, it shows the system dialog, whose result
     * reaches the activity under code 800.
     */
    private fun setLocationAccuracy() {
        val locationRequest = LocationRequest.create().apply {
            interval = 10000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        val builder = LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)

        val client = LocationServices.getSettingsClient(requireActivity())
        val task = client.checkLocationSettings(builder.build())

        task.addOnSuccessListener { locationSettingsResponse ->
            // All location settings are satisfied.
        }

        task.addOnFailureListener { exception ->
            if (exception is ResolvableApiException) {
                // Location settings are not satisfied, but this can be fixed
                // by showing the user a dialog.
                try {
                    // Show the dialog by calling startResolutionForResult().
                    exception.startResolutionForResult(requireActivity(), 800)
                } catch (sendEx: IntentSender.SendIntentException) {
                    // Ignore the error.
                }
            }
        }
    }

    /**
     * Runs in two modes. Walk-in mode relabels the dialog, recolours the confirm button and hides
     * the close icon. Cancel mode keeps the layout's text, except when isCancellable is false,
     * where it shows the 24-hour notice. A null isCancellable throws in cancel mode because of the
     * force unwrap.
     */
    private fun cancelAppointDialog(
        appointment: Appointment,
        position: Int,
        isCancelAppointment: Boolean
    ) {
        val view = View.inflate(requireActivity(), R.layout.dialog_appointment_cancel, null)
        val bttm =
            AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme).create()
        bttm.setView(view)
        if (!isCancelAppointment) {
            view.findViewById<TextView>(R.id.cancelAppointHeader).text = getString(R.string.walk_in_room)
            view.findViewById<TextView>(R.id.cancelAppointInfo).text = getString(R.string.arrived_at_clinic)
            view.findViewById<TextView>(R.id.cancelAppointNo).text = getString(R.string.cancel)
            val cancelAppointYes = view.findViewById<TextView>(R.id.cancelAppointYes)
            cancelAppointYes.text = getString(R.string.continue_text)
            cancelAppointYes.background = cancelAppointYes.resources.getDrawable(R.drawable.button_blue_radius)
            view.findViewById<ImageView>(R.id.ivCancel).gone()
        } else if(!appointment.isCancellable!!){
            view.findViewById<TextView>(R.id.cancelAppointInfo).text = getString(R.string.cancel_before_24_hours)
        }
        view.findViewById<TextView>(R.id.cancelAppointNo).setOnClickListener {
            bttm.dismiss()
        }
        // Confirm either cancels the session, storing its row for later removal, or marks a
        // walk-in. Both paths then wait for the presenter's callback.
        view.findViewById<TextView>(R.id.cancelAppointYes).setOnClickListener {
            if (isCancelAppointment) {
                removePos = position
                presenter.cancelUpcomingAppointment(appointment.appointmentId.toString())
                bttm.dismiss()
            } else {
                presenter.updateOfflineStatus(appointment.appointmentId.toString())
                bttm.dismiss()
            }
        }
        bttm.show()
    }

    /**
     * Going offline hides the list and shows the offline panel. Coming back online changes only
     * the flag, and the view is restored by retry or by showAppointmentView.
     */
    fun isInternetConnected(isNet: Boolean) {
        isInternetConnected = isNet
        if (!isNet) {
            setVisibleAppointmentView(false)
        }
    }

    override fun showAppointmentView() {
        setVisibleAppointmentView(true)
    }

    /**
     * Always hides both the list and the empty message; isShow only decides whether the offline
     * panel shows. Callers that want the list back must show it afterwards.
     */
    private fun setVisibleAppointmentView(isShow: Boolean) {
        rvMyAppointments.gone()
        tvEmptyError.gone()
        llInternetView.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    override fun internetNotAvailable() {
        setVisibleAppointmentView(false)
        displayError(requireActivity().getString(R.string.error_network));
    }

    /**
     * The query is chosen by tabPosition, where 0 means upcoming, and not by type. Paging and the
     * list are reset before the new filters are stored and fetched.
     */
    override fun refreshFragmentData(
        tabPosition: Int,
        sName: String,
        sProvider: String,
        sType: String
    ) {
        presenter.nextPage = "1"
        mAdapter.mList.clear()
        rvMyAppointments.adapter?.notifyDataSetChanged()
        searchName = sName
        sessionProvider = sProvider
        sessionType = sType
        position = tabPosition
        if (position == 0) {
            presenter.getAppointments(searchName, sessionProvider, sessionType, mSelectedDate,
                UPCOMING_APPOINTMENT
            )
        } else {
            presenter.getAppointments(searchName, sessionProvider, sessionType, mSelectedDate,
                COMPLETED_APPOINTMENT
            )
        }
    }

    companion object {
        /**
         * These values are compared against type, which comes from the TYPE argument.
         */
        const val TAB_UPCOMING = 201
        const val TAB_PREVIOUS = 202
        const val UPCOMING_APPOINTMENT = "upcoming"
        const val COMPLETED_APPOINTMENT = "past"
        const val REQUEST_CODE_VIDEO_CHAT = 789

        /**
         * Shared across instances; it stays null until the presenter calls isPrioryAllow.
         */
        var isPrioryAppoinmentAllowed : Boolean? = null

        /**
         * Set from the notification extra in onCreate or by joinWaitRoom. Reading it before either
         * has run throws, which is why showAppointments checks the intent extra first.
         */
        lateinit var appointmentToJoin: Appointment
        const val NOTIFICATION_JOIN_CALL = "notification_join_call"


        /**
         * The only place that sets the TYPE and FILTER arguments that onCreate requires.
         */
        fun newInstance(type: Int, isFromFilter: Boolean): MySessionsFragment {
            val args = Bundle()
            args.putInt("TYPE", type)
            args.putBoolean("FILTER", isFromFilter)
            val fragment = MySessionsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Runs the interface's default behaviour first, then stores the flag in the shared companion
     * field.
     */
    override fun isPrioryAllow(isPriory: Boolean){
        super.isPrioryAllow(isPriory)
        isPrioryAppoinmentAllowed = isPriory
    }
}
