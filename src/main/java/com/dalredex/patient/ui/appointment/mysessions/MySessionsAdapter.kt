/*
 * Binds a RecyclerView list of booked appointments, where null entries become loading rows and
 * other entries become session cards. Each card's buttons and labels depend on the adapter's type
 * value (201 or 202), the appointment type and the appointment status. Taps go back to the owning
 * fragment through AppointmentInterface, or start the details, disclaimer or GP service screens
 * directly. Before booking again, the card's booking data is saved in the UserHolder and a theme
 * id is written to shared preferences. Every binding step resets visibility, text, background and
 * listeners, because RecyclerView reuses card views for other rows.
 */
package com.dalredex.patient.ui.appointment.mysessions

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.convertSessionTime
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.appointment.model.GpAddress
import com.dalredex.patient.ui.appointment.appointmentdetails.AppointmentDetailsActivity
import com.dalredex.patient.ui.appointment.booksession.DisclaimerActivity
import com.dalredex.patient.ui.gpservice.GPServiceActivity
import com.google.gson.Gson
import kotlinx.android.synthetic.main.layout_item_my_session.view.*

import kotlin.math.roundToInt

/**
 * An adapter class for displaying the list of booked appointments.
 **/
class MySessionsAdapter(
    holder: UserHolder,
    context: Context,
    fragment: MySessionsFragment,
    list: ArrayList<Appointment?>,
    type: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The fragment cast to the callback interface; it receives join, check-in, pay, cancel and
     * info taps.
     */
    private var mAdapterCallback: AppointmentInterface
    /**
     * Shared with callers and changed in place by removeAppointment; a null entry stands for a
     * loading row, not an appointment.
     */
    var mList: ArrayList<Appointment?>
    /**
     * Read for surgery data and read, changed and saved back for booking data when the book-again
     * button is tapped.
     */
    var mUserHolder: UserHolder
    /**
     * Selects the binding branch in onBindViewHolder; any value other than 201 or 202 binds only
     * the shared name, photo and logo part.
     */
    private val mType: Int = type
    private val mContext: Context = context
    private val mFragment: MySessionsFragment = fragment

    init {
        mList = list
        mUserHolder = holder
        // Throws ClassCastException at construction if the fragment does not implement
        // AppointmentInterface, so every call on the callback can assume it exists.
        mAdapterCallback = fragment as AppointmentInterface
    }

    override fun getItemViewType(position: Int): Int {
        // A null item marks the loading row, which is why onBindViewHolder can force-unwrap items
        // only for data holders.
        return if (mList[position] == null) TYPE_PROGRESS
        else TYPE_DATA
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * Picks the layout from the view type given by getItemViewType, so the holder class always
     * matches what the item is.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_PROGRESS) ProgressHolder(getViewHolder(parent, R.layout.row_progress))
        else MyAppointmentHolder(getViewHolder(parent, R.layout.layout_item_my_session))
    }

    /**
     * Neither holder keeps view fields; binding reaches the row's views through synthetic
     * properties on itemView.
     */
    inner class MyAppointmentHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class ProgressHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Progress rows need no binding, so only MyAppointmentHolder is filled in.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyAppointmentHolder) {
            with(holder.itemView) {
                // Safe to unwrap because a MyAppointmentHolder is only created for the non-null
                // view type.
                val appointment = mList[position]!!
                // These drawables are loaded again on every bind and then shared by the type and
                // status branches below.
                val priorLogo = ResourcesCompat.getDrawable(resources, R.drawable.ic_priorylogo, null)
                val carefirstLogo = ResourcesCompat.getDrawable(resources, R.drawable.ic_carefirst_logo, null)
                val allDayLogo = ResourcesCompat.getDrawable(resources, R.drawable.ic_all_day_dr_blue, null)
                val buttonBlueBg = ResourcesCompat.getDrawable(resources, R.drawable.button_blue_radius, null)
                val joinDisabledBg = ResourcesCompat.getDrawable(resources, R.drawable.bg_join_disabled, null)

                if (appointment.gpInfo != null) {
                    tvDrName.visible()
                    tvDrSpeciality.visible()
                    // Joins first and last name and trims the result, so a card with only a first
                    // name shows no trailing space.
                    tvDrName.text = "${appointment.gpInfo?.firstName.orEmpty()} ${appointment.gpInfo?.lastName.orEmpty()}".trim()
                    tvDrSpeciality.text = appointment.gpDesignation
                } else {
                    tvDrName.gone()
                    tvDrSpeciality.gone()
                }
                // Uses the application context so the request is not tied to the fragment's
                // lifecycle; a missing image shows the user placeholder, center-cropped with 12 px
                // rounded corners.
                Glide.with(context.applicationContext)
                    .load(appointment.gpInfo?.image)
                    .apply(RequestOptions().placeholder(R.drawable.ic_user_placeholder).transform(RoundedCorners(12)))
                    .transform(CenterCrop(), RoundedCorners(12))
                    .into(findViewById<ImageView>(R.id.ivDrImage))

                // Only ids 64, 65 and 66 set a logo; any other id leaves ivLogo with whatever a
                // reused view already showed.
                when (appointment.corporateId) {
                    64 -> {
                        findViewById<ImageView>(R.id.ivLogo).setImageDrawable(priorLogo)
                    }
                    65 -> {
                        findViewById<ImageView>(R.id.ivLogo).setImageDrawable(carefirstLogo)
                    }
                    66 -> {
                        findViewById<ImageView>(R.id.ivLogo).setImageDrawable(allDayLogo)
                    }
                }
                // Hidden by default on every bind; only accessLocation shows it again, for
                // face-to-face sessions that have an address.
                findViewById<RelativeLayout>(R.id.rlLocation).gone()

                when (mType) {
                    201 -> {
                        // The not-assigned labels show only while no GP is attached, the opposite
                        // of the name labels above.
                        tvSessionNotAssigned.visibility = if (appointment.gpInfo != null) View.GONE else View.VISIBLE
                        tvSessionNotAssignedDesc.visibility = if (appointment.gpInfo != null) View.GONE else View.VISIBLE
                        // Blank or null start times clear the label, so a reused row does not keep
                        // another session's time.
                        if (!appointment.startTime.isNullOrBlank())
                            tvSessionTime.text = convertSessionTime(appointment.startTime!!)
                        else
                            tvSessionTime.text = ""

                        when (appointment.appointmentType) {
                            "face_to_face" -> {
                                accessLocation(appointment, rlLocation, tvSessionLocation, llDirection)
                                var session = resources.getString(R.string.text_face_to_face_session)
                                changeSessionType(tvSessionType, session, R.drawable.ic_facetoface)
                                btnSessionCheckIn.text = string_(context, R.string.check_in_text)
                                // Any status other than these two leaves the background and
                                // listener from the previous bind of this view.
                                when (appointment.status) {
                                    "patient_arrived" -> {
                                        btnSessionCheckIn.background = joinDisabledBg
                                        btnSessionCheckIn.setOnClickListener(null)
                                    }
                                    "booked" -> {
                                        btnSessionCheckIn.background = buttonBlueBg
                                        btnSessionCheckIn.setOnClickListener { mAdapterCallback.joinOfflineWaitRoom(appointment) }
                                    }
                                }
                            }
                            "phone_call", "video" -> {
                                // The blue background needs both an assigned GP and an active wait
                                // room; a patient_arrived status then forces the disabled look
                                // whatever these flags say.
                                btnSessionCheckIn.background = if (appointment.gpInfo != null && appointment.activateWaitRoom)
                                    buttonBlueBg else joinDisabledBg
                                btnSessionCheckIn.text = string_(context, R.string.btn_join)

                                when (appointment.status) {
                                    "patient_arrived" -> btnSessionCheckIn.background = joinDisabledBg
                                    "booked" -> btnSessionCheckIn.text = string_(
                                        context,
                                        R.string.btn_join
                                    )
                                }

                                if (appointment.appointmentType == "video") {
                                    val session = resources.getString(R.string.text_video_call_session)
                                    changeSessionType(tvSessionType, session, R.drawable.ic_video_call)
                                } else {
                                    val session = resources.getString(R.string.text_phone_call_session)
                                    changeSessionType(tvSessionType, session, R.drawable.ic_phonecall)
                                }
                                // Stays null when isEmdrSession is null, so a tap on btnEmdr then
                                // does nothing.
                                var isEDMR: Boolean? = null
                                // Resets both buttons to the default state first, because a reused
                                // view may still hold the state set by disableButtonEDMR.
                                btnSessionCheckIn.visible()
                                btnEmdr.gone()
                                if (appointment.isEmdrSession != null) {
                                    isEDMR = disableButtonEDMR(
                                        findViewById<LinearLayout>(R.id.btnEmdr),
                                        btnSessionCheckIn,
                                        appointment.appointmentType,
                                        appointment.isEmdrSession!!
                                    )
                                }

                                btnEmdr.setOnClickListener {
                                    if (isEDMR == true) {
                                        mAdapterCallback.openEdmrInfo(appointment)
                                    }
                                }
                                // The tap checks the same two conditions as the background did; if
                                // either fails, it shows an error message instead of joining.
                                btnSessionCheckIn.setOnClickListener {
                                    if (appointment.gpInfo != null && appointment.activateWaitRoom) {
                                        mAdapterCallback.joinWaitRoom(appointment)
                                    } else {
                                        mFragment.displayMessage(mContext.getString(R.string.error_join_waiting_room))
                                    }
                                }
                            }
                        }
                        // A session whose payment is pending is paid before anything else.
                        if (appointment.isUnpaid) {
                            // Runs after the appointment-type block, so it replaces that block's
                            // text, background and listener for every appointment type.
                            btnSessionCheckIn.text = string_(context, R.string.pay_now_text)
                            btnSessionCheckIn.background = buttonBlueBg
                            btnSessionCheckIn.setOnClickListener { mAdapterCallback.payNow(appointment) }
                        }
                        btnCancelSession.setOnClickListener {
                            // Reads adapterPosition when the tap happens, not the position at bind
                            // time, so the index is still right after earlier rows were removed.
                            mAdapterCallback.cancelAppointment(appointment, (holder as MyAppointmentHolder).adapterPosition)
                        }
                        tvCancelledStatus.gone()
                    }
                    202 -> {
                        // This branch shows bookedStartTime where branch 201 shows startTime.
                        if (!appointment.bookedStartTime.isNullOrBlank())
                            tvSessionTime.text = convertSessionTime(appointment.bookedStartTime!!)
                        else
                            tvSessionTime.text = ""

                        when (appointment.appointmentType) {
                            "video" -> {
                                val session = resources.getString(R.string.text_video_call_session)
                                changeSessionType(tvSessionType, session, R.drawable.ic_video_call)
                            }
                            "face_to_face" -> {
                                accessLocation(appointment, rlLocation, tvSessionLocation, llDirection)
                                val session = resources.getString(R.string.text_face_to_face_session)
                                changeSessionType(tvSessionType, session, R.drawable.ic_facetoface)
                            }
                            "phone_call" -> {
                                val session = resources.getString(R.string.text_phone_call_session)
                                changeSessionType(tvSessionType, session, R.drawable.ic_phonecall)
                            }
                        }
                        // The check-in button becomes the book-again button and the cancel button
                        // becomes a view button.
                        val session = resources.getString(R.string.book_again)

                        btnTextChange(btnSessionCheckIn, session)
                        btnCancelSession.text = resources.getString(R.string.view_text)
                        // For example, status "not_attended" shows the missed text, "cancelled"
                        // shows the cancelled text, and in both cases the view button is dimmed to
                        // 0.3 and has no listener.
                        if (appointment.status == "cancelled" ||
                            appointment.status == "not_attended"
                        ) {
                            tvCancelledStatus.visible()
                            val cancelledText: String
                            if (appointment.status == "not_attended") {
                                cancelledText = string_(context, R.string.missed_text)
                            } else {
                                cancelledText = string_(context, R.string.cancelled_text)
                            }
                            tvCancelledStatus.text = cancelledText
                            btnCancelSession.alpha = 0.3f
                            btnCancelSession.setOnClickListener(null)
                        } else {
                            tvCancelledStatus.gone()
                            btnCancelSession.alpha = 1.0f

                            // Passes the appointment to the details screen as a Gson JSON string.
                            btnCancelSession.setOnClickListener {
                                context.startActivity(
                                    AppointmentDetailsActivity.newIntent(
                                        context,
                                        Gson().toJson(mList[position])
                                    )
                                )
                            }
                        }
                        // Without a GP the button is only dimmed, not disabled; the tap handler
                        // below does nothing in that case.
                        btnSessionCheckIn.alpha = if (appointment.gpInfo == null) 0.3f else 1.0f
                        btnSessionCheckIn.setOnClickListener {
                            if (appointment.gpInfo != null) {
                                // The stored booking data is read, changed and saved back before
                                // any screen starts, so the next screen reads the updated values.
                                val bookAppointment = mUserHolder.bookAppointmentData
                                // Ids other than 64, 65 and 66 keep the stored corporateId and
                                // write no theme preference.
                                when (appointment.corporateId) {
                                    64 -> {
                                        bookAppointment.corporateId = 64
                                        setPreference(mContext, R.style.Theme_Priory)
                                    }
                                    65 -> {
                                        bookAppointment.corporateId = 65
                                        setPreference(mContext, R.style.Theme_CareFirst)
                                    }
                                    66 -> {
                                        bookAppointment.corporateId = 66
                                        setPreference(mContext, R.style.Theme_AllDayDr)
                                    }
                                }
                                bookAppointment.therapistId = appointment.gpInfo?.id!!
                                bookAppointment.therapistName = appointment.gpInfo?.firstName + " " + appointment.gpInfo?.lastName
                                val gpAddress: GpAddress? = appointment.gpAddress
                                // Without a GP address, the therapistAddress stored by an earlier
                                // booking is left as it was.
                                gpAddress?.let {
                                    bookAppointment.therapistAddress = gpAddress.addressLine1 + ", " +
                                            gpAddress.addressLine2 + ", " + gpAddress.town +
                                            ", " + gpAddress.pincode
                                }
                                mUserHolder.saveBookAppointmentData(bookAppointment)
                                // Id 64 also needs the shared flag on MySessionsFragment: null
                                // means the tap does nothing, false shows the info dialog, and
                                // true goes on as the other ids do.
                                if (bookAppointment.corporateId == 64) {
                                    val result = MySessionsFragment.isPrioryAppoinmentAllowed
                                    result?.let {
                                        if (result) {
                                            // A non-zero surgeryId means a surgery is already
                                            // linked, so the flow goes to the disclaimer; zero
                                            // sends the user to GPServiceActivity, marked with
                                            // IS_FROM_SESSION.
                                            if (mUserHolder.userSurgeryData.surgeryId != 0) {
                                                context.startActivity(
                                                    DisclaimerActivity.newIntent(
                                                        context
                                                    )
                                                )
                                            } else {
                                                context.startActivity(
                                                    GPServiceActivity.newIntent(
                                                        context,
                                                        IS_FROM_SESSION
                                                    )
                                                )
                                            }
                                        } else {
                                            showAlert(context)
                                        }
                                    }
                                } else {
                                    if (mUserHolder.userSurgeryData.surgeryId != 0) {
                                        context.startActivity(DisclaimerActivity.newIntent(context))
                                    } else {
                                        context.startActivity(
                                            GPServiceActivity.newIntent(
                                                context,
                                                IS_FROM_SESSION
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a modal dialog from dialog_info that neither back nor an outside tap can close; only
     * the OK button dismisses it.
     */
    private fun showAlert(context: Context) {
        val dialogView = View.inflate(context, R.layout.dialog_info, null)
        val alertDialog = AlertDialog.Builder(context, R.style.AlertDialogTheme).create()
        alertDialog.setView(dialogView)
        var tvMessage: TextView = dialogView.findViewById(R.id.tvConfirmMessage)
        var btnOk: Button = dialogView.findViewById(R.id.btnOk)
        btnOk.setOnClickListener {
            alertDialog.dismiss()
        }
        prioryAlertText(tvMessage, context)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * Makes two fixed character ranges of the dialog text clickable, underlined and in the theme
     * color.
     */
    private fun prioryAlertText(tvPriory: TextView, context: Context) {
        val sb = SpannableString(string_(context, R.string.priory_signup_dialog_text))

        // pos 1 dials the enquiry line, pos 2 opens the enquiry page
        class MyClickableSpan(var pos: Int) : ClickableSpan() {
            // Values of pos other than 1 and 2 do nothing; ACTION_DIAL only fills in the dialer
            // and places no call.
            override fun onClick(widget: View) {
                if (pos == 1) {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "01632960000", null))
                    context.startActivity(intent)
                } else if (pos == 2) {
                    val intent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://www.clinic.example/make-an-enquiry"
                        )
                    )
                    context.startActivity(intent)
                }
            }
        }

        val clickPriory = MyClickableSpan(1)
        // The offsets are fixed character positions, so the string resource must be at least 201
        // characters long or setSpan throws IndexOutOfBoundsException.
        sb.setSpan(clickPriory, 178, 193, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(UnderlineSpan(), 178, 193, 0)
        sb.setSpan(ForegroundColorSpan(color_(context, R.color.themecolor)), 178, 193, 0)
        val clickPriory2 = MyClickableSpan(2)
        // The second link runs from offset 201 to the end of the text, so it grows or shrinks with
        // the resource.
        sb.setSpan(clickPriory2, 201, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(UnderlineSpan(), 201, sb.length, 0)
        sb.setSpan(ForegroundColorSpan(color_(context, R.color.themecolor)), 201, sb.length, 0)

        tvPriory.text = sb
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        tvPriory.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Does nothing when the appointment has no address, so the location row stays hidden from the
     * reset in onBindViewHolder.
     */
    private fun accessLocation(
        appointment: Appointment,
        rlLocation: RelativeLayout,
        tvSessionLocation: TextView,
        llDirection: LinearLayout
    ) {
        if (appointment.gpAddress != null) {
            rlLocation.visible()
            val gpAddresss: GpAddress = appointment.gpAddress!!
            // Joins the four address parts with commas, the same format the book-again handler
            // stores as therapistAddress.
            tvSessionLocation.text = gpAddresss.addressLine1 + ", " + gpAddresss.addressLine2 + ", " + gpAddresss.town +
                    ", " + gpAddresss.pincode

            // The directions tap is wired only when both coordinates exist.
            if (gpAddresss.latitude != null && gpAddresss.longitude != null) {
                llDirection.setOnClickListener {
                    val uri = Uri.parse(
                        "google.navigation:q=" +
                                gpAddresss.latitude + "," + gpAddresss.longitude
                    )
                    // Restricting the intent to the Maps package makes the navigation URI open
                    // turn-by-turn directions to latitude,longitude.
                    val intent = Intent(Intent.ACTION_VIEW, uri).setPackage("com.google.android.apps.maps")
                    mContext.startActivity(intent)
                }
            }
        }
    }

    /**
     * Stores the given style resource id under "themeResId" in a private preferences file; apply
     * writes to disk asynchronously, so the call returns at once.
     */
    internal fun setPreference(mContext: Context, themeAlldaydr: Int) {
        val prefs: SharedPreferences =
            mContext.getSharedPreferences(
                "themePreferenceFile",
                Context.MODE_PRIVATE
            )
        val editor: SharedPreferences.Editor = prefs.edit()

        editor.putInt("themeResId", themeAlldaydr)

        editor.apply()
    }

    /**
     * Puts the drawable on the left of the label with its own size and replaces the label text.
     */
    private fun changeSessionType(tvSessionType: TextView, strTime: String, drawable: Int) {
        tvSessionType.setCompoundDrawablesWithIntrinsicBounds(
            AppCompatResources.getDrawable(mContext, drawable), null,
            null, null
        )
        tvSessionType.text = strTime
    }

    /**
     * Makes the button visible and enabled, undoing any earlier hidden or disabled state before
     * the new label is set.
     */
    private fun btnTextChange(btnSessionCheckIn: Button?, btnName: String) {
        btnSessionCheckIn!!.setVisibility(View.VISIBLE)
        btnSessionCheckIn!!.setEnabled(true)
        btnSessionCheckIn!!.text = btnName
    }

    /**
     * Implemented by the fragment that owns this adapter; the adapter calls these methods with the
     * tapped appointment.
     */
    interface AppointmentInterface {
        fun joinWaitRoom(appointment: Appointment)
        fun joinOfflineWaitRoom(appointment: Appointment)
        fun cancelAppointment(appointment: Appointment, position: Int)
        fun onClickOfPreviousAppointment(appointment: Appointment)
        fun payNow(appointment: Appointment)
        fun openEdmrInfo(appointment: Appointment)
    }

    /**
     * Removes every entry with this appointment id, but notifies the view only about the single
     * given position.
     */
    fun removeAppointment(appointmentId: Int, position: Int) {
        val indexes: List<Int> = mList.indices.filter { mList[it]?.appointmentId == appointmentId }
        // Removes from the highest index down, so each removal leaves the lower indexes to come
        // unchanged; matches at 1 and 3 remove 3 first, then 1.
        indexes.reversed().forEach { mList.removeAt(it) }

        // If the list is empty show default view
        if (mList.size == 0) {
            mFragment.displayEmptyDataView(true)
        }
        notifyItemRemoved(position)
    }

    /**
     * Returns true only for a video session flagged as an EMDR session; in that case it swaps the
     * check-in button for the EMDR button.
     */
    private fun disableButtonEDMR(
        btnEmdr: LinearLayout,
        btnSessionCheckIn: Button,
        appointmentType: String?,
        isEmdr: Boolean
    ): Boolean {
        if (appointmentType.equals("video") && isEmdr) {
            btnSessionCheckIn.visibility = View.GONE
            btnEmdr.visibility = View.VISIBLE
            // Converts 30 dp to pixels; with density 2.0 this gives 60.5, which rounds to 61, and
            // the value is used as the left padding.
            val paddingTop = (30 * mContext.resources.displayMetrics.density + 0.5f).roundToInt()
            btnSessionCheckIn.setPadding(paddingTop, 0, 0, 0)
            btnSessionCheckIn.gravity = Gravity.CENTER
            btnSessionCheckIn.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(
                    mContext,
                    R.drawable.ic_info_emdr_white
                ), null,
                null, null
            )
            return true
        }
        return false
    }

    /**
     * TYPE_DATA and TYPE_PROGRESS are the two view types; IS_FROM_SESSION is the extra passed to
     * GPServiceActivity from the book-again flow.
     */
    companion object {
        private const val TYPE_DATA = 1
        private const val TYPE_PROGRESS = 2
        const val IS_FROM_SESSION = "IsFromSession"
    }
}
