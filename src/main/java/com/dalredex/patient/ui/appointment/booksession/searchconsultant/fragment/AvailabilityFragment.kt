/*
 * Shows one consultant either as a profile (bio, specialities, languages, address) or as a booking
 * calendar with time slots, depending on the TYPE argument. newInstance packs the arguments,
 * onCreate reads them back and injects dependencies, and onViewCreated binds the presenter to this
 * view before initView picks the mode and handleClick wires the calendar, type buttons and
 * duration chips. The chosen date, session type and duration live in mSelectedDate, sessionType
 * and sessionSlot. Every change to them asks the presenter for slots again, and the presenter
 * answers through populateSlots, showLoadingIndicator and displayEmptyDataError.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant.fragment

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.lujun.androidtagview.TagContainerLayout

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.convertToCalendayDay
import com.dalredex.patient.commons.extensions.convertToDate
import com.dalredex.patient.commons.extensions.getFragmentView
import com.dalredex.patient.commons.extensions.getTodayDateFormateWise
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.commons.helper.PastDayDecorator
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.AvailableSlots
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.AvailableSlotsCommon
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.AvailableSlotsPresenter
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.LanguageData
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.SearchTherapistData
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter.AvailableSlotsAdapter
import com.jakewharton.rxbinding2.view.RxView
import com.prolificinteractive.materialcalendarview.CalendarDay

import io.reactivex.rxkotlin.addTo

import kotlinx.android.synthetic.main.layout_consultant_availability.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Serves as the presenter's view and as the slot adapter's selection callback, though several
 * callbacks are left empty.
 */
class AvailabilityFragment : Fragment(), AvailableSlotsPresenter.View, AvailableSlotsAdapter.SelectedSlot {

    companion object {
        /**
         * initView compares only against TAB_ABOUT, so TAB_AVAILABLE or any other value shows the
         * availability layout.
         */
        const val TAB_ABOUT = 301
        const val TAB_AVAILABLE = 302
        /**
         * The bundle keys written here must match the ones onCreate reads back.
         */
        fun newInstance(
            type: Int,
            searchTherapistData: SearchTherapistData,
            appointmentDuration: ArrayList<String>
        ): AvailabilityFragment {
            val bundle = Bundle()
            bundle.putInt("TYPE", type)
            bundle.putSerializable("KEY_SEARCH_THERAPIST", searchTherapistData)
            bundle.putStringArrayList("KEY_DURATION", appointmentDuration)
            val availabilityFragment = AvailabilityFragment()
            availabilityFragment.arguments = bundle
            return availabilityFragment
        }


        /**
         * Builds the fragment with no arguments bundle, while onCreate needs TYPE, KEY_DURATION
         * and KEY_SEARCH_THERAPIST to be present.
         */
        fun newInstance(): AvailabilityFragment {
            return AvailabilityFragment()
        }
    }


    private lateinit var searchTherapistData: SearchTherapistData
    @Inject
    lateinit var userholder: UserHolder
    @Inject
    lateinit var presenter: AvailableSlotsPresenter
    private var mAdapter: AvailableSlotsAdapter? = null
    private var type = 0

    /**
     * Set first by initView from nextAvailableSession or today, then replaced by the calendar
     * listener with a yyyy-MM-dd string.
     */
    var mSelectedDate: String = ""

    /**
     * Stays blank until one of the three type buttons is tapped, and is sent as it stands in
     * earlier requests.
     */
    private var sessionType: String = ""

    /**
     * Holds the index of the chosen duration chip, which is also that chip's view id.
     */
    private var EnabledButton: Int = 0

    /**
     * Stays null until a duration chip is tapped, and only the corporate-66 flow ever sets it.
     */
    private var sessionSlot: String? = null

    private var appointmentDuration: ArrayList<String> = arrayListOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! and the non-null cast of KEY_DURATION both throw if the bundle or that entry is
        // missing.
        type = arguments!!.getInt("TYPE")
        appointmentDuration =
            arguments?.getStringArrayList("KEY_DURATION") as ArrayList<String>
        searchTherapistData =
            arguments!!.getSerializable("KEY_SEARCH_THERAPIST") as SearchTherapistData

        (activity!!.application as AppApplication).component.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return getFragmentView(
            inflater,
            R.layout.layout_consultant_availability
        )
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binding comes before initView so that the response to the first slot request reaches
        // this view.
        presenter.injectView(this)


        rvTimeSlots.layoutManager = GridLayoutManager(activity!!, 4)


        initView()


        handleClick()
    }

    private fun handleClick() {
        // Bounds the calendar to the first of January fifty years back and the last of December
        // fifty years ahead of the current year.
        val min = Calendar.getInstance().apply {
            add(Calendar.YEAR, -50)
            set(get(Calendar.YEAR), Calendar.JANUARY, 1)
        }

        val max = Calendar.getInstance().apply {
            add(Calendar.YEAR, 50)
            set(get(Calendar.YEAR), Calendar.DECEMBER, 31)
        }

        calendarView.state().edit()
            .setMinimumDate(min.time)
            .setMaximumDate(max.time)
            .commit()

        // The selected day and the visible page both follow nextAvailableSession when it is not
        // blank, and today otherwise. The "" + prefix turns the nullable value into a String.
        calendarView.selectedDate =
            if (userholder.bookAppointmentData.nextAvailableSession.isNullOrBlank()) {
                CalendarDay.today()
            } else {
                CalendarDay(convertToCalendayDay("" + userholder.bookAppointmentData.nextAvailableSession))
            }

        calendarView.setCurrentDate(
            if (userholder.bookAppointmentData.nextAvailableSession.isNullOrBlank()) {
                CalendarDay.today()
            } else {
                CalendarDay(convertToCalendayDay("" + userholder.bookAppointmentData.nextAvailableSession))
            },
            true
        )

        // When the fragment has no activity, the let yields null and the decorator is not built.
        calendarView.addDecorators(activity?.let { PastDayDecorator(it) })

        // CalendarDay's month is zero-based here, hence the + 1. A day with month 0 and day 5
        // builds "Y-1-5", and parse then format pads it to "Y-01-05".
        calendarView.setOnDateChangedListener { _, date, _ ->
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
            val date1 =
                simpleDateFormat.parse("${date.year}-${date.month + 1}-${date.day}")
            val formattedDate = simpleDateFormat.format(date1!!)
            mSelectedDate = formattedDate

            // Like the type and slot handlers, this call passes the current sessionSlot.
            presenter.getAvailableSessionTimeSlots(
                sessionType,
                mSelectedDate,
                "${searchTherapistData.id}",
                sessionSlot
            )
        }

       // throttleFirst drops repeat taps within one second. Each handler sets sessionType before
       // typeSelection, so the request that typeSelection sends carries the new type. The
       // subscriptions go into the presenter's disposables.
       RxView.clicks(tvStypePhone).throttleFirst(1000, TimeUnit.MILLISECONDS)
            .subscribe {
                sessionType = "phone_call_appointment"
                typeSelection(tvStypePhone, tvStypeVideo, tvStypeFaceToFace)
            }
            .addTo(presenter.disposables)
       RxView.clicks(tvStypeVideo).throttleFirst(1000, TimeUnit.MILLISECONDS)
            .subscribe {
                sessionType = "online_appointment"
                typeSelection(tvStypeVideo, tvStypeFaceToFace, tvStypePhone)
            }.addTo(presenter.disposables)
       RxView.clicks(tvStypeFaceToFace)
           .throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe {
                sessionType = "offline_appointment"
                typeSelection(tvStypeFaceToFace, tvStypePhone, tvStypeVideo)
            }.addTo(presenter.disposables)

        // Duration chips appear only when corporateId equals 66. Otherwise the row is hidden and
        // sessionSlot stays null.
        if (userholder.bookAppointmentData.corporateId == 66) {
            llSessionSlot.visibility = View.VISIBLE
            val intValue = appointmentDuration.size
            if (intValue > 0) {
                for (i in 0 until intValue) {
                    val slot = appointmentDuration.get(i)
                    // The ContextThemeWrapper applies the unselected chip style to the new
                    // TextView.
                    val rowTextView = TextView(ContextThemeWrapper(requireActivity(), R.style.DynTextUnSelectStyle), null, 0);
                    // The index doubles as the view id so DeselectButtons can find each slot
                    rowTextView.id = i
                    val text = String.format(requireActivity().string_(R.string.slot_min), "" + slot)
                    rowTextView.text = text
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f
                    )
                    // These margins are raw pixels, not dp.
                    params.setMargins(0, 10, 12, 9)
                    rowTextView.gravity = Gravity.CENTER
                    llSessionSlots.addView(rowTextView, params)

                    // A tap records the slot value and index, marks the chip selected, then lets
                    // DeselectButtons restyle every chip and fetch slots again.
                    rowTextView.setOnClickListener {
                        sessionSlot = slot

                        EnabledButton = rowTextView.id
                        rowTextView.isSelected = true
                        DeselectButtons()
                    }
                }
            }
        } else {
            llSessionSlot.visibility = View.GONE
        }


    }

    /**
     * Walks indices 0 until the duration count and finds each chip by its index id. Every chip
     * except EnabledButton gets the rounded-corner drawable and steel text, and the chosen one
     * gets the theme drawable and white text. It ends by requesting slots with the current type,
     * date and duration.
     */
    private fun DeselectButtons() {
        val intValue = appointmentDuration.size
        for (i in 0 until intValue) {
            if (EnabledButton != i) {
                val view = this.view?.findViewById<TextView>(i)
                val background = ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.time_rounded_corner
                )
                val color = requireActivity().color_(R.color.steel)

                view?.background = background
                view?.setTextColor(color)

            } else {
                val view = this.view?.findViewById<TextView>(EnabledButton)
                // The drawable comes from index 1 of the Theme styleable under AppTheme. The typed
                // array is recycled right after reading it.
                val ta = requireContext().obtainStyledAttributes(
                    R.style.AppTheme,
                    R.styleable.Theme
                )
                val background: Drawable? = ta.getDrawable(1)
                ta.recycle()

                view?.background = background
                view?.setTextColor(requireActivity().color_(R.color.white))
            }
        }

        presenter.getAvailableSessionTimeSlots(
            sessionType, mSelectedDate,
            "${searchTherapistData.id}", sessionSlot
        )

    }

    /**
     * Highlights the first view and resets the other two, so each caller lists its own button
     * first. It then fetches slots with the sessionType the caller has just set.
     */
    private fun typeSelection(
        textViewEnable: TextView,
        textViewDisable1: TextView,
        textViewDisable2: TextView
    ) {
        val ta = requireContext().obtainStyledAttributes(R.style.AppTheme, R.styleable.Theme)
        val background: Drawable? = ta.getDrawable(1)
        val deselectBackground = ContextCompat.getDrawable(
            activity!!,
            R.drawable.time_rounded_corner
        )
        val disableTextColor = activity!!.color_(R.color.steel)

        textViewEnable.background = (background)
        textViewEnable.setTextColor(activity!!.color_(R.color.white))

        textViewDisable1.background = (deselectBackground)
        textViewDisable1.setTextColor(disableTextColor)

        textViewDisable2.background = (deselectBackground)
        textViewDisable2.setTextColor(disableTextColor)

        presenter.getAvailableSessionTimeSlots(
            sessionType, mSelectedDate,
            "${searchTherapistData.id}", sessionSlot
        )

        // The typed array is recycled only after both the drawable and the request are done.
        ta.recycle()
    }

    /**
     * The date must be set before setAvailableDate sends its first request.
     */
    private fun initView() {
        mSelectedDate =
            if (userholder.bookAppointmentData.nextAvailableSession.isNullOrBlank()) {
                getTodayDateFormateWise()
            } else {
                convertToDate("" + userholder.bookAppointmentData.nextAvailableSession)
            }

        if (type == TAB_ABOUT) {
            setAboutConsultant()
        } else {
            setAvailableDate()
        }
    }

    private fun setAvailableDate() {
        // Uses the overload without sessionSlot, so this first load sends no duration.
        presenter.getAvailableSessionTimeSlots(
            sessionType, mSelectedDate,
            "${searchTherapistData.id}"
        )

        visible(lnAvailability)
        gone(lnaboutconsultant)
    }

    private fun setAboutConsultant() {
        val therapistDetail = searchTherapistData


        visible(lnaboutconsultant)
        gone(lnAvailability)

        // A null or blank bio shows "-".
        tvBio.text =
            if (therapistDetail.bio.isNullOrBlank()) "-" else therapistDetail.bio!!

        therapistDetail.doctor_specialities?.let {
            addNewChip(
                tagContainerSpecialities,
                it
            )
        }

        therapistDetail.languages?.let { addNewChip(tagContainerLanguage, it) }


        // The address row is shown only when usualAddress exists. The directions button opens a
        // navigation URI built from its latitude and longitude.
        if (therapistDetail.usualAddress != null) {
            visible(llLocationView)
            val address = therapistDetail.usualAddress!!
            tvAddress.text =
                "${address.addressLine1}, ${address.addressLine2}, ${address.town}, ${address.pincode}"

            btnDirection.setOnClickListener {
                val mapIntentUri =
                    Uri.parse("google.navigation:q=${address.latitude},${address.longitude}")
                val mapIntent = Intent(Intent.ACTION_VIEW, mapIntentUri)
                // setPackage limits the intent to the Google Maps app instead of any handler of
                // the URI.
                mapIntent.setPackage("com.google.android.apps.maps")
                startActivity(mapIntent)
            }
        } else {
            gone(llLocationView)
        }
    }


    /**
     * Sets the font and the 40-character tag limit before replacing the container's tags with the
     * given list.
     */
    private fun addNewChip(tagContainer: TagContainerLayout, tags: List<String>) {
        tagContainer.setTagTypeface(ResourcesCompat.getFont(requireContext(), R.font.poppins_regular))
        tagContainer.setTagMaxLength(40)
        tagContainer.tags = tags
    }

    override fun onSelection(availableSlots: AvailableSlots) {

    }

    /**
     * Each presenter response builds a new adapter over the full slot list, with this fragment as
     * the selection callback.
     */
    override fun populateSlots(availableSlots: List<AvailableSlots>) {
        mAdapter =
            AvailableSlotsAdapter(
                requireActivity(),
                this@AvailabilityFragment,
                availableSlots,
                false
            )
        requireView().findViewById<RecyclerView>(R.id.rvTimeSlots).adapter = mAdapter
    }

    override fun showLockScreen() {

    }

    override fun showMedicalHistoryView() {
    }

    override fun showLanguage(data: ArrayList<LanguageData>) {
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        // The safe call hides nothing when the layout has no progress view.
        requireView().findViewById<LinearLayout>(R.id.progress)?.visibility =
            if (isShow) View.VISIBLE else View.GONE
    }

    override fun showMultiBookingFlow(common: AvailableSlotsCommon) {

    }

    override fun saveCommonData(common: AvailableSlotsCommon) {

    }

    override fun displayMessage(message: String) {

    }

    override fun internalServer() {

    }

    /**
     * Shows the empty-slots text in place of the slot grid, or the reverse, and refreshes that
     * text from resources.
     */
    override fun displayEmptyDataError(isShow: Boolean) {
        requireView().findViewById<TextView>(R.id.tvEmptySlots)?.visibility =
            if (isShow) View.VISIBLE else View.GONE

        rvTimeSlots.visibility = if (isShow) View.GONE else View.VISIBLE
        tvEmptySlots.text =
            activity?.let { it.string_(R.string.text_no_time_slots) }
    }

    /**
     * Returns the host activity, and requireActivity throws if the fragment is not attached.
     */
    override fun getContext(): Context {
        return requireActivity()
    }

    override fun internetNotAvailable() {

    }


}
