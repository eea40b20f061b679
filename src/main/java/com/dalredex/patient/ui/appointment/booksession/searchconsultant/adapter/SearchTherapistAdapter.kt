/*
 * Shows a list of clinicians for booking. Each null entry in the list is a loading row, an
 * optional first row shows a locked clinician as a header, and every other entry is a bookable
 * clinician card. getItemViewType picks the row kind from the entry and the shared isHeader flag,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills in the name, next
 * free session, photo, specialities, distance, designation and bio. checkDate chooses the
 * next-session wording by sorting a dd/MM/yyyy date into today, tomorrow, later or none. Button
 * taps go to the BookSessionClicked listener, and while isHeader is set the booking buttons on
 * data rows are drawn locked and their taps become onBlocked calls.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.convertFutureTime
import com.dalredex.patient.commons.extensions.getDateFromString
import com.dalredex.patient.commons.extensions.getTimeFromDate
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.toTwoDecimalPoints
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.commons.helper.ShadowLayout
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.SearchTherapistActivity
import com.dalredex.patient.ui.appointment.booksession.searchconsultant.SearchTherapistData

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * activity supplies the strings and the lock drawable, and mListener receives every button tap.
 * list is kept by reference as mList and is not copied, so this adapter and its caller share one
 * list object.
 */
class SearchTherapistAdapter(
    var activity: SearchTherapistActivity,
    private val mListener: BookSessionClicked,
    list: ArrayList<SearchTherapistData?>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public and replaceable, because updateWholeList swaps the reference. Null entries are
     * loading placeholders. Every bind, type and click path reads this list by position, so any
     * change to it must be paired with a matching notify call.
     */
    var mList: ArrayList<SearchTherapistData?> = list

    /**
     * Callbacks for the row actions. Booking comes from the header or from an unlocked data row,
     * profile comes from any bound clinician row, and blocked comes from booking taps on data rows
     * while isHeader is set. The item passed is always the non-null entry at that row.
     */
    interface BookSessionClicked {
        fun onClickBookSession(item: SearchTherapistData)
        fun onViewProfile(item: SearchTherapistData)
        fun onBlocked(item: SearchTherapistData)
    }

    /**
     * Maps the value from getItemViewType to a holder. TYPE_PROGRESS and TYPE_HEADER build their
     * view through the getViewHolder extension. Every other type, which in practice is TYPE_DATA,
     * inflates the card layout without attaching it, because RecyclerView attaches the view
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_PROGRESS -> {
                val inflate = getViewHolder(parent, R.layout.row_progress)
                ProgressHolder(inflate)
            }
            TYPE_HEADER -> {
                val inflate = getViewHolder(parent, R.layout.item_search_consultant_header)
                HeaderViewHolder(inflate)
            }
            else -> {
                val inflate =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_search_consultant, parent, false)
                SearchConsultantHolder(inflate)
            }
        }
    }

    /**
     * Card holder for ordinary clinicians. The booking listener is set once per holder and reads
     * adapterPosition at tap time, so it stays correct after the holder is recycled onto another
     * row.
     */
    inner class SearchConsultantHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<Button>(R.id.btnBookSession).setOnClickListener {
                // Rechecks the entry at tap time, since the list may have changed after this row
                // was bound.
                if (mList[adapterPosition] != null) {
                    // isHeader is read when the tap happens, not when the row was bound, so
                    // toggling it changes what a tap does even before the rows are rebound. While
                    // it is set, the tap reports onBlocked instead of booking.
                    if (isHeader) {
                        val item = mList[adapterPosition]
                        if (item != null) {
                            mListener.onBlocked(item)
                        }
                    } else {
                        // The non-null check just above makes this !! hold, as long as mList is
                        // not changed between the two reads.
                        mListener.onClickBookSession(mList[adapterPosition]!!)
                    }
                }
            }
        }
    }

    /**
     * Holder for the locked-clinician header at position 0. Its booking tap always goes to
     * onClickBookSession whatever isHeader is, so the header clinician stays bookable while the
     * other rows are locked.
     */
    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<Button>(R.id.btnBookSession).setOnClickListener {
                if (mList[adapterPosition] != null) {
                    mListener.onClickBookSession(mList[adapterPosition]!!)
                }
            }
        }
    }


    /**
     * Loading row for a null entry. onBindViewHolder binds nothing into it.
     */
    inner class ProgressHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * Binds by holder class rather than by viewType. Views are recycled, so each branch sets text,
     * colour and visibility explicitly to keep one clinician's state from showing on another row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SearchTherapistAdapter.HeaderViewHolder) {
            val mHolder = holder
            mHolder.itemView.apply {
                // getItemViewType returns TYPE_HEADER only for a non-null entry, so this !! holds
                // for header rows.
                val list = mList[position]
                // Only a locked clinician gets bound. If the header entry is not locked, the
                // header views keep whatever they were inflated with or last bound to.
                if (list!!.isLockedClinician) {
                    findViewById<TextView>(R.id.tvSearchTherapistName).text = "${list.first_name} ${list.last_name}"
                    // Same next-session logic as the data rows but with no else branch, so any
                    // other organisation name leaves tvNextAppointmentTime unchanged here.
                    when (list.corpOrgName) {
                        PRIORY -> {
                            // First pass for any non-null value. The view is shown in green and
                            // checkDate picks the wording. A "" result from checkDate switches the
                            // view to dark red with the not-available text.
                            if (list.nextAvailableSession != null) {
                                findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                    this.context.color_(
                                        R.color.emeraldgreen
                                    )
                                )
                                findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                                // checkDate parses dd/MM/yyyy, so getDateFromString must return
                                // that shape for any result other than "".
                                val date = getDateFromString("${list.nextAvailableSession}")
                                val checkDate = checkDate(date)
                                when (checkDate) {
                                    TOMORROW -> {
                                        // Today and tomorrow show only the time that
                                        // getTimeFromDate extracts, placed into the matching
                                        // string resource.
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                            String.format(
                                                activity.string_(R.string.tomorrow_at),
                                                "${getTimeFromDate("${list.nextAvailableSession}")}"
                                            )
                                    }
                                    TODAY -> {
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                            String.format(
                                                activity.string_(R.string.today_at),
                                                "${getTimeFromDate("${list.nextAvailableSession}")}"
                                            )
                                    }
                                    // Later dates pass the full session string to
                                    // convertFutureTime rather than to getTimeFromDate.
                                    FUTURE -> {
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                            String.format(
                                                activity.string_(R.string.later_on),
                                                "${convertFutureTime("${list.nextAvailableSession}")}"
                                            )
                                    }
                                    "" -> {
                                        // Past or unparseable dates end up here. Visibility is set
                                        // again and the green set above is overridden with dark
                                        // red.
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                            this.context.color_(
                                                R.color.darkred
                                            )
                                        )
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                            this.context.string_(R.string.not_available)
                                    }
                                }
                            }

                            // Runs after the block above and overrides it. The literal string
                            // "null" is not Kotlin null, so for that value the first block runs as
                            // well, and this check then replaces its output with the not-available
                            // text.
                            if (list.nextAvailableSession == null || list.nextAvailableSession == "null") {
                                findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                    this.context.color_(
                                        R.color.darkred
                                    )
                                )
                                findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                    this.context.string_(R.string.not_available)
                            }

                        }
                        // Same body as the PRIORY branch; only the matched organisation name
                        // differs.
                        CAREFIRST -> {
                            if (list.nextAvailableSession != null) {
                                findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                    this.context.color_(
                                        R.color.emeraldgreen
                                    )
                                )
                                findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                                val date = getDateFromString("${list.nextAvailableSession}")
                                val checkDate = checkDate(date)
                                when (checkDate) {
                                    TOMORROW -> {
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                            String.format(
                                                activity.string_(R.string.tomorrow_at),
                                                "${getTimeFromDate("${list.nextAvailableSession}")}"
                                            )
                                    }
                                    TODAY -> {
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                            String.format(
                                                activity.string_(R.string.today_at),
                                                "${getTimeFromDate("${list.nextAvailableSession}")}"
                                            )
                                    }
                                    FUTURE -> {
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                            String.format(
                                                activity.string_(R.string.later_on),
                                                "${convertFutureTime("${list.nextAvailableSession}")}"
                                            )
                                    }
                                    "" -> {
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                            this.context.color_(
                                                R.color.darkred
                                            )
                                        )
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                            this.context.string_(R.string.not_available)
                                    }
                                }
                            }

                            if (list.nextAvailableSession == null || list.nextAvailableSession == "null") {
                                findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                    this.context.color_(
                                        R.color.darkred
                                    )
                                )
                                findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                    this.context.string_(R.string.not_available)
                            }

                        }
                        // Third copy of the same logic. All three header branches and their three
                        // data-row counterparts have to be kept in step by hand.
                        ALLDAYDR -> {
                            if (list.nextAvailableSession != null) {
                                findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                    this.context.color_(
                                        R.color.emeraldgreen
                                    )
                                )
                                findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                                val date = getDateFromString("${list.nextAvailableSession}")
                                val checkDate = checkDate(date)
                                when (checkDate) {
                                    TOMORROW -> {
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                            String.format(
                                                activity.string_(R.string.tomorrow_at),
                                                "${getTimeFromDate("${list.nextAvailableSession}")}"
                                            )
                                    }
                                    TODAY -> {
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                            String.format(
                                                activity.string_(R.string.today_at),
                                                "${getTimeFromDate("${list.nextAvailableSession}")}"
                                            )
                                    }
                                    FUTURE -> {
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                            String.format(
                                                activity.string_(R.string.later_on),
                                                "${convertFutureTime("${list.nextAvailableSession}")}"
                                            )
                                    }
                                    "" -> {
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                            this.context.color_(
                                                R.color.darkred
                                            )
                                        )
                                        findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                            this.context.string_(R.string.not_available)
                                    }
                                }
                            }

                            if (list.nextAvailableSession == null || list.nextAvailableSession == "null") {
                                findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                    this.context.color_(
                                        R.color.darkred
                                    )
                                )
                                findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                    this.context.string_(R.string.not_available)
                            }

                        }
                    }
                    // Loads with the application context, so the request is tied to the app's
                    // lifecycle rather than the activity's. DiskCacheStrategy.ALL caches both the
                    // source and the transformed image. CenterCrop runs before RoundedCorners(12),
                    // so the corners are cut from the cropped image, and override fixes the
                    // decoded size at 80 by 80 pixels.
                    Glide.with(context.applicationContext).load(list.image)
                            .apply(RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.ic_user_placeholder))
                            .transform(CenterCrop(), RoundedCorners(12))
                            .override(80,80)
                            .into(findViewById<ImageView>(R.id.ivSearchTherapistImage))
                    // A null or empty list clears the text so no recycled value remains. Otherwise
                    // the entries are joined, so [Anxiety, Grief] becomes "Anxiety, Grief".
                    if (list.doctor_specialities != null) {
                        if (list.doctor_specialities.isNotEmpty()) {
                            val mSpecialities = TextUtils.join(", ", list.doctor_specialities)
                            findViewById<TextView>(R.id.tvDocDesignation).text = mSpecialities
                        } else findViewById<TextView>(R.id.tvDocDesignation).text = ""
                    } else findViewById<TextView>(R.id.tvDocDesignation).text = ""
                    // When distance is present, it is passed through toTwoDecimalPoints into the
                    // text_miles_away format. When it is null, gone removes the view from the
                    // layout.
                    if (list.distance != null) {
                        findViewById<TextView>(R.id.tvMilesAway).visible()
                        findViewById<TextView>(R.id.tvMilesAway).text = String.format(
                            this.context.string_(R.string.text_miles_away),
                            list.distance.toTwoDecimalPoints()
                        )
                    } else findViewById<TextView>(R.id.tvMilesAway).gone()
                    // isBlank treats whitespace-only text as missing, so a value of "  " hides the
                    // view just as null does.
                    if (list.designation!=null&&!list.designation.isBlank()) {
                        findViewById<TextView>(R.id.tvDesignation).visible()
                        findViewById<TextView>(R.id.tvDesignation).text = list.designation
                    } else findViewById<TextView>(R.id.tvDesignation).gone()
                    // A null bio becomes an empty string so the row cannot keep the previous
                    // clinician's bio.
                    if (list.bio != null) findViewById<TextView>(R.id.tvBioData).text = list.bio
                    else findViewById<TextView>(R.id.tvBioData).text = ""
                    // Applies the same fixed shadow settings on each bind.
                    btnShadowInit(context, findViewById(R.id.btnShadow))
                    // This listener is replaced on every bind. It reads mList at the position
                    // captured now, not at tap time as the booking listener does.
                    findViewById<View>(R.id.btnViewProfile).setOnClickListener {
                        val item = mList[position]
                        if (item != null) mListener.onViewProfile(item)
                    }
                    // The header's booking button is always drawn unlocked, even while isHeader
                    // locks the data rows.
                    enableButton(findViewById(R.id.btnBookSession))
                }
            }

        }
        /**
         * A separate if rather than else. A holder matches at most one of the two branches, and
         * ProgressHolder matches neither.
         */
        if (holder is SearchConsultantHolder) {
            val mHolder = holder
            mHolder.itemView.apply {
                // getItemViewType sends null entries to TYPE_PROGRESS, which is what lets the !!
                // below hold for data rows.
                val list = mList[position]
                findViewById<TextView>(R.id.tvSearchTherapistName).text = "${list!!.first_name} ${list.last_name}"
                // Only the three organisation names in the companion set the next-session view.
                // For any other corpOrgName, that view is hidden.
                when (list.corpOrgName) {
                    PRIORY -> {
                        // Sets green and visible first, then the wording from checkDate. A ""
                        // result turns the same view dark red with the not-available text.
                        if (list.nextAvailableSession != null) {
                            findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                this.context.color_(
                                    R.color.emeraldgreen
                                )
                            )
                            findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                            // Same dd/MM/yyyy requirement as in the header branch. Any other shape
                            // lands in the "" case.
                            val date = getDateFromString("${list.nextAvailableSession}")
                            val checkDate = checkDate(date)
                            when (checkDate) {
                                TOMORROW -> {
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                        String.format(
                                            activity.string_(R.string.tomorrow_at),
                                            "${getTimeFromDate("${list.nextAvailableSession}")}"
                                        )
                                }
                                TODAY -> {
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                        String.format(
                                            activity.string_(R.string.today_at),
                                            "${getTimeFromDate("${list.nextAvailableSession}")}"
                                        )
                                }
                                FUTURE -> {
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                        String.format(
                                            activity.string_(R.string.later_on),
                                            "${convertFutureTime("${list.nextAvailableSession}")}"
                                        )
                                }
                                "" -> {
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                        this.context.color_(
                                            R.color.darkred
                                        )
                                    )
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                        this.context.string_(R.string.not_available)
                                }
                            }
                        }

                        // Must stay after the block above so that a "null" string, which passes
                        // the non-null test, still ends as not available.
                        if (list.nextAvailableSession == null || list.nextAvailableSession == "null") {
                            findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                this.context.color_(
                                    R.color.darkred
                                )
                            )
                            findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                this.context.string_(R.string.not_available)
                        }

                    }
                    // Copy of the PRIORY data-row branch for this organisation name.
                    CAREFIRST -> {
                        if (list.nextAvailableSession != null) {
                            findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                this.context.color_(
                                    R.color.emeraldgreen
                                )
                            )
                            findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                            val date = getDateFromString("${list.nextAvailableSession}")
                            val checkDate = checkDate(date)
                            when (checkDate) {
                                TOMORROW -> {
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                        String.format(
                                            activity.string_(R.string.tomorrow_at),
                                            "${getTimeFromDate("${list.nextAvailableSession}")}"
                                        )
                                }
                                TODAY -> {
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                        String.format(
                                            activity.string_(R.string.today_at),
                                            "${getTimeFromDate("${list.nextAvailableSession}")}"
                                        )
                                }
                                FUTURE -> {
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                        String.format(
                                            activity.string_(R.string.later_on),
                                            "${convertFutureTime("${list.nextAvailableSession}")}"
                                        )
                                }
                                "" -> {
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                        this.context.color_(
                                            R.color.darkred
                                        )
                                    )
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                        this.context.string_(R.string.not_available)
                                }
                            }
                        }

                        if (list.nextAvailableSession == null || list.nextAvailableSession == "null") {
                            findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                this.context.color_(
                                    R.color.darkred
                                )
                            )
                            findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                this.context.string_(R.string.not_available)
                        }

                    }
                    // Copy of the PRIORY data-row branch. Changes to the next-session display need
                    // repeating in all six branches.
                    ALLDAYDR -> {
                        if (list.nextAvailableSession != null) {
                            findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                this.context.color_(
                                    R.color.emeraldgreen
                                )
                            )
                            findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                            val date = getDateFromString("${list.nextAvailableSession}")
                            val checkDate = checkDate(date)
                            when (checkDate) {
                                TOMORROW -> {
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                        String.format(
                                            activity.string_(R.string.tomorrow_at),
                                            "${getTimeFromDate("${list.nextAvailableSession}")}"
                                        )
                                }
                                TODAY -> {
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                        String.format(
                                            activity.string_(R.string.today_at),
                                            "${getTimeFromDate("${list.nextAvailableSession}")}"
                                        )
                                }
                                FUTURE -> {
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                        String.format(
                                            activity.string_(R.string.later_on),
                                            "${convertFutureTime("${list.nextAvailableSession}")}"
                                        )
                                }
                                "" -> {
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                        this.context.color_(
                                            R.color.darkred
                                        )
                                    )
                                    findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                        this.context.string_(R.string.not_available)
                                }
                            }
                        }

                        if (list.nextAvailableSession == null || list.nextAvailableSession == "null") {
                            findViewById<TextView>(R.id.tvNextAppointmentTime).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvNextAppointmentTime).setTextColor(
                                this.context.color_(
                                    R.color.darkred
                                )
                            )
                            findViewById<TextView>(R.id.tvNextAppointmentTime).text =
                                this.context.string_(R.string.not_available)
                        }

                    }
                    else -> findViewById<TextView>(R.id.tvNextAppointmentTime).gone()
                }
                // Same request options as in the header branch. Keep both in step so the two row
                // kinds render photos alike.
                Glide.with(context.applicationContext).load(list.image)
                    .apply(RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_user_placeholder))
                    .transform(CenterCrop(), RoundedCorners(12))
                        .override(80,80)
                    .into(findViewById<ImageView>(R.id.ivSearchTherapistImage))
                // Null and empty speciality lists both clear the text. Otherwise the entries are
                // joined with a comma and a space.
                if (list.doctor_specialities!=null) {
                    if (list.doctor_specialities.isNotEmpty()) {
                        val mSpecialities = TextUtils.join(", ", list.doctor_specialities)
                        findViewById<TextView>(R.id.tvDocDesignation).text = mSpecialities
                    }else findViewById<TextView>(R.id.tvDocDesignation).text = ""
                }else findViewById<TextView>(R.id.tvDocDesignation).text = ""
                // Hidden with gone when distance is null. Otherwise it is made visible again,
                // which a recycled row needs if it was hidden before.
                if (list.distance != null) {
                    findViewById<TextView>(R.id.tvMilesAway).visible()
                    findViewById<TextView>(R.id.tvMilesAway).text =
                        String.format(this.context.string_(R.string.text_miles_away), list.distance.toTwoDecimalPoints())
                } else findViewById<TextView>(R.id.tvMilesAway).gone()
                // Whitespace-only designations are hidden like null ones.
                if (list.designation!=null&&!list.designation.isBlank()) {
                    findViewById<TextView>(R.id.tvDesignation).visible()
                    findViewById<TextView>(R.id.tvDesignation).text = list.designation

                }else findViewById<TextView>(R.id.tvDesignation).gone()
                // An empty string replaces a null bio so no earlier bio remains on a recycled row.
                if (list.bio != null) findViewById<TextView>(R.id.tvBioData).text = list.bio
                else findViewById<TextView>(R.id.tvBioData).text=""
                btnShadowInit(context, findViewById(R.id.btnShadow))
                // Uses the bind-time position, as in the header branch.
                findViewById<View>(R.id.btnViewProfile).setOnClickListener {
                    val item = mList[position]
                    if (item != null) mListener.onViewProfile(item)
                }

                // While a locked clinician header is shown, other rows can't be booked
                if(isHeader) {
                    // disableButton only restyles the button. It stays clickable, and
                    // SearchConsultantHolder routes its tap to onBlocked.
                    disableButton(findViewById(R.id.btnBookSession))

                } else {
                    // Needed on every bind because a recycled holder may have been disabled while
                    // isHeader was set.
                    enableButton(findViewById(R.id.btnBookSession))

                }
            }

        }
    }

    /**
     * Sets the card button's ShadowLayout to fixed values of distance 4, angle 90 and radius 6,
     * plus the shadow colour resource. Both bind branches call it.
     */
    private fun btnShadowInit(context: Context, btnShadow: ShadowLayout) {
        btnShadow.setShadowDistance(4f)
        btnShadow.setShadowAngle(90f)
        btnShadow.setShadowRadius(6f)
        btnShadow.setShadowColor(context.resources.getColor(R.color.shadow))
    }

    /**
     * Includes loading rows in the count, since they are null entries in mList.
     */
    override fun getItemCount(): Int = mList.size

    /**
     * The null check comes before the header check, so a null at position 0 is a loading row even
     * with isHeader set. With isHeader true and [A, B, null], the types are 3, 1, 2. With it
     * false, they are 1, 1, 2.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mList[position] == null) TYPE_PROGRESS
        else {
            // isHeader lives in the companion, so every adapter instance shares it. Set it before
            // the list is bound or rows are notified, or position 0 keeps its old type until it is
            // refreshed.
            if (isHeader && position==0)
                TYPE_HEADER
            else
                TYPE_DATA
        }
    }

    /**
     * Reports the removal of every current row using the size before clearing, then empties the
     * list in place. mList is the list that was passed in, so the caller's list is emptied too.
     */
    fun clearAllListData() {
        notifyItemRangeRemoved(0, mList.size)
        if (mList.size > 0)
            mList.clear()
    }


    /**
     * Adopts the given list by reference and redraws every row. Later changes the caller makes to
     * that list show up only after another notify call.
     */
    fun updateWholeList(list: ArrayList<SearchTherapistData?>) {
        mList = list
        notifyDataSetChanged()
    }

    // Classifies a dd/MM/yyyy date as today, tomorrow, later, or "" for anything earlier
    fun checkDate(strDate: String): String {
        // Both reference moments come from the device clock and the default time zone. tomorrow
        // keeps the current time of day, one day ahead.
        val calendar = Calendar.getInstance()
        val today = calendar.time
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val tomorrow = calendar.time

        // Formats today and tomorrow with a zero-padded day and month, so day 5 of month 3 becomes
        // 05/03 followed by the year.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val todayAsString = dateFormat.format(today)
        val tomorrowAsString = dateFormat.format(tomorrow)

        // Input that cannot be parsed as a date returns "". Today and tomorrow are matched by
        // string equality, so the input must be zero-padded exactly like the formatted strings. An
        // unpadded form of today's date misses both matches, parses to today's midnight, and ends
        // as "".
        val convertedDate: Date = try {
            // Parsing is lenient by default, so an out-of-range day such as 32 rolls into the next
            // month instead of raising ParseException. The parsed value is midnight at the start
            // of that day.
            SimpleDateFormat("dd/MM/yyyy").parse(strDate)
        } catch (e: ParseException) {
            return ""
        }
        // The "" default means neither a match nor a later date. The bind branches show it as not
        // available.
        var stringCheck = ""
        // The exact string matches are tried first, so today and tomorrow never reach the time
        // comparison below.
        if (todayAsString == strDate)
            stringCheck = TODAY
        else if (tomorrowAsString == strDate)
            stringCheck = TOMORROW
        else if (convertedDate.time > tomorrow.time)
            stringCheck = FUTURE

        return stringCheck
    }

    /**
     * Visual lock only. It pads the button by 20 pixels on the left and 16 on the right, puts the
     * lock icon at the left and halves the opacity, leaving click handling unchanged.
     */
    fun disableButton(button: Button){
        button.setPadding(20, 0, 16, 0)
        button.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(activity, R.drawable.ic_lock),null,null,null)
        button.alpha=0.5f
    }

    /**
     * Removes all four compound drawables, including the lock, and restores full opacity.
     */
    fun enableButton(button: Button){
        button.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null)
        button.alpha=1f
    }

    /**
     * Holds constants and the shared isHeader flag. Everything here is common to every adapter
     * instance.
     */
    companion object {
        /**
         * View type ids. They only need to be distinct from each other and match between
         * getItemViewType and onCreateViewHolder.
         */
        private const val TYPE_PROGRESS = 2
        private const val TYPE_DATA = 1
        private const val TYPE_HEADER = 3
        /**
         * Labels that checkDate returns and the bind branches match on. Within this adapter they
         * are only compared, never displayed, so their spelling and case just have to agree on
         * both sides.
         */
        const val TODAY = "Today"
        const val TOMORROW = "tomorrow"
        const val FUTURE = "Future"
        /**
         * Matched exactly, including case, against corpOrgName. A name spelled any other way
         * reaches the hide branch in data rows and leaves the view unchanged in the header.
         */
        const val PRIORY = "Priory Group"
        const val CAREFIRST = "Care First"
        const val ALLDAYDR = "AllDayDr Common Corporate"
        /**
         * Shared mutable flag. When true, it makes position 0 a header, routes data-row booking
         * taps to onBlocked and draws those buttons locked. It is read at type lookup, at bind
         * time and at tap time.
         */
        var isHeader : Boolean =false
    }
}
