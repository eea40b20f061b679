/*
 * Shows pharmacy search results in a RecyclerView: a null entry in mList becomes a progress row,
 * and any other entry becomes a card with name, address, phone, distance and a default label. The
 * constructor flag picks the card's mode: a select button when isFromPreferredPharmacy is true, or
 * a make-default checkbox when it is false. Both controls report through the
 * PreferredPharmacyListener set with setOnPreferredPharmacyListener. Distances show "-" until
 * updateLatLong stores the current position and rebinds every row. clearAllListData empties the
 * list.
 */
package com.dalredex.patient.ui.preferredpharmacy.searchpharmacy

import android.graphics.Typeface
import android.location.Location
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.distanceInMiles
import com.dalredex.patient.commons.extensions.getViewHolder
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.preferredpharmacy.model.PreferredPharmacyModel

/**
 * mList is a public, mutable list, so the adapter and its caller share the same rows and null
 * placeholders.
 */
class SearchPreferredPharmacyAdapter(
    var mList: ArrayList<PreferredPharmacyModel?>,
    private val isFromPreferredPharmacy: Boolean
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mListener: PreferredPharmacyListener? = null
    private var lat: String? = null
    private var long: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_PROGRESS) {
            ProgressHolder(parent.getViewHolder(R.layout.row_progress))
        } else {
            PreferredPharmacyHolder(parent.getViewHolder(R.layout.item_search_preferred_pharmacy))
        }
    }

    /**
     * A null entry marks the loading placeholder, so any number of nulls can sit among the real
     * rows.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mList[position] == null) {
            TYPE_PROGRESS
        } else {
            TYPE_DATA
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is PreferredPharmacyHolder) {
            holder.itemView?.let {
                    // Safe to assert non-null, since a PreferredPharmacyHolder is only created for
                    // a position whose entry is non-null.
                    val preferredPharmacyModel = mList[position]!!
                    it.findViewById<TextView>(R.id.tvAddressName).text = preferredPharmacyModel.name
                    // Null parts print as "null", which is stripped, and each " ," that is left is
                    // dropped. For example, "12 High St", null, null, "Leeds", "LS1" becomes "12
                    // High St, , , Leeds, LS1" and then "12 High St, Leeds, LS1".
                    val address = "${preferredPharmacyModel.line1}, ${preferredPharmacyModel.line2}, ${preferredPharmacyModel.line3}, ${preferredPharmacyModel.town}, ${preferredPharmacyModel.pinCode}"
                            .replace("null", "").replace(" ,", "")
                    // A null line1 leaves a leading ", ", which is removed here.
                    val formattedAddress = if (address.indexOf(", ") == 0) {
                        address.replaceFirst(", ", "")
                    } else {
                        address
                    }
                    // With every part null, the text reduces to ", ", then to "" after the leading
                    // separator is stripped, so "-" is shown.
                    it.findViewById<TextView>(R.id.tvAddressValue).text = if (formattedAddress.isNullOrBlank()) {
                        "-"
                    } else {
                        formattedAddress
                    }
                    it.findViewById<TextView>(R.id.tvPhoneValue).text = preferredPharmacyModel.phone
                            ?: "-"

                    // A distance is shown only when both the device position and the pharmacy have
                    // coordinates. Otherwise the row shows "-".
                    if (lat != null && long != null && preferredPharmacyModel.latitude != null && preferredPharmacyModel.longitude != null) {
                        val currentLocation = Location("")
                        currentLocation.latitude = lat!!.toDouble()
                        currentLocation.longitude = long!!.toDouble()
                        val preferredPharmacyLocation = Location("")
                        preferredPharmacyLocation.latitude = preferredPharmacyModel.latitude!!.toDouble()
                        preferredPharmacyLocation.longitude = preferredPharmacyModel.longitude!!.toDouble()
                        /**
                         * Gets the distance from the current location
                         * */
                        val distanceInMeters = currentLocation.distanceTo(preferredPharmacyLocation)
                        // distanceTo returns meters, and the distanceInMiles extension turns that
                        // into the text shown.
                        it.findViewById<TextView>(R.id.tvDistanceValue).text = distanceInMeters.distanceInMiles()
                    } else {
                        it.findViewById<TextView>(R.id.tvDistanceValue).text = "-"
                    }

                    // Opening hours are never listed here; every row shows the not-available text.
                    it.findViewById<RecyclerView>(R.id.rvHoursValues).gone()
                    it.findViewById<TextView>(R.id.tvHoursNotAvailable).visible()

                    it.findViewById<TextView>(R.id.tvDefaultLabel).visibility = if (preferredPharmacyModel.isDefault) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                    // In this mode the checkbox is hidden, and the select button is hidden for the
                    // pharmacy that is already the default.
                    if (isFromPreferredPharmacy) {
                        it.findViewById<CheckBox>(R.id.chkMakeDefault).gone()
                        /**
                         * To hide the select button if Preferred pharmacy is default
                         * */
                        it.findViewById<Button>(R.id.btnSetCollectionPoint).visibility = if (preferredPharmacyModel.isDefault) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    } else {
                        // Make default is always shown unchecked when bound
                        it.findViewById<CheckBox>(R.id.chkMakeDefault).typeface = Typeface.createFromAsset(holder.itemView.context.assets, "fonts/gotham_book.otf")
                        // The old listener is removed first so that resetting a recycled row to
                        // unchecked does not fire makeDefaultPharmacy for the row it showed
                        // before.
                        it.findViewById<CheckBox>(R.id.chkMakeDefault).setOnCheckedChangeListener(null)
                        it.findViewById<CheckBox>(R.id.chkMakeDefault).isChecked = false
                        it.findViewById<CheckBox>(R.id.chkMakeDefault).setOnCheckedChangeListener { compoundButton, isChecked ->
                            if (isChecked) {
                                // Reads adapterPosition when the box is checked, not the bound
                                // position, so the callback gets the row's current index.
                                mList[holder.adapterPosition]?.let { preferredPharmacyModel ->
                                    mListener?.makeDefaultPharmacy(preferredPharmacyModel, holder.adapterPosition)
                                }
                            }
                            // Forces the box back to checked after any change, so it stays ticked
                            // until the row is bound again.
                            compoundButton.isChecked = true
                        }
                    }
            }
        }
    }

    fun setOnPreferredPharmacyListener(listener: PreferredPharmacyListener) {
        mListener = listener
    }

    inner class PreferredPharmacyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Set once per holder in init; adapterPosition is read at click time, so a recycled
            // holder reports the entry it currently shows.
            itemView.findViewById<Button>(R.id.btnSetCollectionPoint).setOnClickListener {
                mList[adapterPosition]?.let { it1 ->
                    mListener?.onClick(it1)
                }
            }
        }
    }

    inner class ProgressHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    fun clearAllListData() {
        // The removal is announced while mList.size still holds the old count; a size of 0 gives
        // an empty range.
        notifyItemRangeRemoved(0, mList.size)
        if (mList.size > 0) {
            mList.clear()
        }
    }

    /**
     * Stores the position, then rebinds every row so that each distance is recomputed.
     */
    fun updateLatLong(lat: Double, long: Double) {
        this.lat = lat.toString()
        this.long = long.toString()
        notifyDataSetChanged()
    }

    companion object {
        /**
         * View types returned by getItemViewType and checked in onCreateViewHolder.
         */
        private const val TYPE_DATA = 1
        private const val TYPE_PROGRESS = 2
    }

    /**
     * onClick fires from the select button; makeDefaultPharmacy fires when the checkbox reports
     * checked, with the row's current index.
     */
    interface PreferredPharmacyListener {
        fun onClick(pharmacyModel: PreferredPharmacyModel)
        fun makeDefaultPharmacy(selectedPharmacy: PreferredPharmacyModel, position: Int)
    }
}
