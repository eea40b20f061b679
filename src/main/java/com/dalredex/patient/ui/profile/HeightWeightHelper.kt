/*
 * Turns seven fixed label lists into Android spinners for entering height and weight, in metric
 * (kg; metre plus centimetre) or imperial (stone plus pound; feet plus inch) units. The
 * constructor fills each list once, with a disabled placeholder label at index 0. Each
 * setSpinnerFor… method binds adapters to its spinners, preselects saved values when the unit
 * matches, and installs listeners that pass each chosen label to the listener. The metric height
 * pair is linked: touching the metre spinner and choosing "2 m" swaps the centimetre spinner to a
 * shorter list through changeDataOfCmSpinner.
 */
package com.dalredex.patient.ui.profile

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.ui.questionnaire.model.ContentHeightWeight

/**
 * isFromProfile only picks the placeholder text: with it, each placeholder ends in " *".
 */
class HeightWeightHelper(val listener: OnItemChanged?, isFromProfile: Boolean) {

    /**
     * Every callback receives the full label, such as "70 kg" or "5 ft", not a bare number.
     */
    interface OnItemChanged {
        fun onKgMetricWeightChanged(value: String)
        fun onStoneImperialWeightChanged(value: String)
        fun onPoundImperialWeightChanged(value: String)
        fun onMeterMetricHeightChanged(value: String)
        fun onCmMetricHeightChanged(value: String)
        fun onFeetImperialHeightChanged(value: String)
        fun onInchImperialHeightChanged(value: String)
    }

    /**
     * In every list, position 0 is the placeholder and real values start at position 1, so a
     * spinner position indexes these lists directly.
     */
    var metricKgWeight = ArrayList<String>()
    var imperialStoneWeight = ArrayList<String>()
    var imperialPoundWeight =  ArrayList<String>()
    var metricMeterHeight =  ArrayList<String>()
    var metricCmHeight =  ArrayList<String>()
    var imperialFeetHeight =  ArrayList<String>()
    var imperialInchHeight = ArrayList<String>()

    init {
        if (isFromProfile) {
            metricKgWeight.add("kg *") // 1st static eliment in spinner
            imperialStoneWeight.add("Stone *") // 1st static eliment in spinner
            imperialPoundWeight.add("Pound *") // 1st static eliment in spinner
            metricMeterHeight.add("Metre *") // 1st static eliment in spinner
            metricCmHeight.add("Centimetre *") // 1st static eliment in spinner
            imperialFeetHeight.add("Feet *") // 1st static eliment in spinner
            imperialInchHeight.add("Inches *") // 1st static eliment in spinner
        } else {
            metricKgWeight.add("kg") // 1st static eliment in spinner
            imperialStoneWeight.add("Stone") // 1st static eliment in spinner
            imperialPoundWeight.add("Pound") // 1st static eliment in spinner
            metricMeterHeight.add("Metre") // 1st static eliment in spinner
            metricCmHeight.add("Centimetre") // 1st static eliment in spinner
            imperialFeetHeight.add("Feet") // 1st static eliment in spinner
            imperialInchHeight.add("Inches") // 1st static eliment in spinner
        }

        // A kg value sits at position kg − 37, so "38 kg" is position 1 and "70 kg" is position
        // 33.
        for (_kgWeight in 38..250) metricKgWeight.add("$_kgWeight kg")
        for (_stoneWeight in 6..40) imperialStoneWeight.add("$_stoneWeight st")
        for (_poundWeight in 1..13) imperialPoundWeight.add("$_poundWeight lbs")
        for (_meterHeight in 1..2) metricMeterHeight.add("$_meterHeight m")
        // Here the position equals the centimetre value, so "51 cm" is position 51.
        // changeDataOfCmSpinner depends on this.
        for (_cmHeight in 1..99) metricCmHeight.add("$_cmHeight cm")
        for (_feetHeight in 3..8) imperialFeetHeight.add("$_feetHeight ft")
        for (_inchHeight in 1..11) imperialInchHeight.add("$_inchHeight in")
    }

    /**
     * All spinners share this adapter. Position 0 cannot be picked from the drop-down and is drawn
     * in hint grey, while real values use the normal text grey.
     */
    private fun getAdapter(context: Context, arrayList: ArrayList<String>) : ArrayAdapter<String> {
        val adapter: ArrayAdapter<String> =
            object : ArrayAdapter<String>(context, R.layout.spinner_view_item, arrayList) {
                override fun isEnabled(position: Int): Boolean {
                    return if (position == 0) {
                        false;
                    } else {
                        true;
                    }
                }

                override fun getDropDownView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup
                ): View? {
                    val view = super.getDropDownView(position, convertView, parent)
                    val tv = view as TextView
                    if (position == 0) tv.setTextColor(
                        context.color_(
                            R.color.grey_texthint
                        )
                    ) else tv.setTextColor(context.color_(R.color.grey_text_7))
                    // The text comes from the list passed in, so a shortened copy shows its own
                    // rows.
                    tv.text = arrayList[position].toString()
                    return tv
                }
            }
        adapter.setDropDownViewResource(R.layout.spinner_item)
        return adapter
    }
    /**
     * Call this after the spinners are inflated. It replaces any adapter and listener they already
     * have.
     */
    fun setSpinnerForHeightInImperial(context: Context, feetSpinner: Spinner, inchSpinner: Spinner, contentUser: ContentHeightWeight?) {

        val adapterFeet = this.getAdapter(context, imperialFeetHeight)
        feetSpinner.adapter = adapterFeet

        val adapterInch = this.getAdapter(context, imperialInchHeight)
        inchSpinner.adapter = adapterInch

        //region[Preselected value in height in implereal]
        if (contentUser != null && contentUser?.unit == "Imperial") {
            // ArrayAdapter.getPosition returns -1 when the stored value1 or value2 is not an exact
            // label, so a saved value must be stored as a label such as "5 ft".
            feetSpinner.setSelection(adapterFeet.getPosition(contentUser?.value1))
            inchSpinner.setSelection(adapterInch.getPosition(contentUser?.value2))
        }
        //endregion

        feetSpinner.onItemSelectedListener = object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                arg0: AdapterView<*>?,
                arg1: View?,
                position: Int,
                id: Long
            ) {
                // Position 0 is the placeholder, so selecting it sends no callback and keeps the
                // hint colour.
                if (position > 0) {
                    listener?.onFeetImperialHeightChanged(imperialFeetHeight[position])
                    // getChildAt(0) is the view the closed spinner shows. The as? cast gives null
                    // when that view is missing or is not a TextView, and the recolour step is
                    // then skipped.
                    val txt:TextView? = arg0?.getChildAt(0) as? TextView
                    txt?.setTextColor(context.color_(R.color.grey_text_7))
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }

        inchSpinner.onItemSelectedListener = object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                arg0: AdapterView<*>?,
                arg1: View?,
                position: Int,
                id: Long
            ) {
                if (position > 0) {
                    listener?.onInchImperialHeightChanged(imperialInchHeight[position])
                    val txt:TextView? = arg0?.getChildAt(0) as? TextView
                    txt?.setTextColor(context.color_(R.color.grey_text_7))
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}

        }
    }

    /**
     * Set on any touch of the metre spinner and cleared once its selection has been handled. This
     * separates user choices from selections made in code during setup.
     */
    private var userSelect = false

    /**
     * Call this after the spinners are inflated. The centimetre list depends on the metre value,
     * so the metre spinner is handled first.
     */
    fun setSpinnerForHeightInMetric(context: Context, meterSpinner: Spinner, centiMeterSpinner: Spinner, contentUser: ContentHeightWeight?) {

        val adapterMetre = this.getAdapter(context, metricMeterHeight)
        meterSpinner.adapter = adapterMetre

        val adapterCM = this.getAdapter(context, metricCmHeight)
        centiMeterSpinner.adapter = adapterCM

        //region[Preselected value in height in metrics]
        if (contentUser != null && contentUser?.unit == "Metric") {
            meterSpinner.setSelection(adapterMetre.getPosition(contentUser?.value1))
            // The centimetre list is set to match the saved metre value before the centimetre
            // selection is made. The position comes from the full adapterCM, and it matches the
            // new adapter because the shorter list is a prefix of the full one.
            changeDataOfCmSpinner(context, centiMeterSpinner, contentUser?.value1)
            centiMeterSpinner.setSelection(adapterCM.getPosition(contentUser?.value2))
        }
        //endregion

        meterSpinner.setOnTouchListener(object : View.OnTouchListener {
            // Returning false lets the spinner still handle the touch and open its drop-down.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                userSelect = true
                return false
            }
        })

        meterSpinner.onItemSelectedListener = object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                arg0: AdapterView<*>?,
                arg1: View?,
                position: Int,
                id: Long
            ) {
                if (position > 0) {
                    listener?.onMeterMetricHeightChanged(metricMeterHeight[position])
                    // Only a touched metre spinner rebuilds the centimetre list. This way the
                    // setup selection, and its later callback, cannot replace the list and lose
                    // the preselected centimetre value.
                    if(userSelect){
                        changeDataOfCmSpinner(context, centiMeterSpinner, metricMeterHeight[position])
                        userSelect = false
                    }

                    val txt:TextView? = arg0?.getChildAt(0) as? TextView
                    txt?.setTextColor(context.color_(R.color.grey_text_7))
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }

        centiMeterSpinner.onItemSelectedListener = object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                arg0: AdapterView<*>?,
                arg1: View?,
                position: Int,
                id: Long
            ) {
                if (position > 0) {
                    listener?.onCmMetricHeightChanged(metricCmHeight[position])
                    if (arg0?.getChildAt(0) != null) {
                        val txt:TextView = arg0.getChildAt(0) as TextView
                        txt.setTextColor(context.color_(R.color.grey_text_7))
                    }
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }
    }

    /**
     * Call this after the spinners are inflated. Stone and pound are filled in separately, and
     * each reports its own label.
     */
    fun setSpinnerForWeightInImperial(context: Context, stoneSpinner: Spinner, poundSpinner: Spinner, contentUser: ContentHeightWeight?) {

        val adapterStone = this.getAdapter(context, imperialStoneWeight)
        stoneSpinner.adapter = adapterStone

        val adapterPound = this.getAdapter(context, imperialPoundWeight)
        poundSpinner.adapter = adapterPound

        //region[Preselected stone and pound value]
        if (contentUser != null && contentUser?.unit == "Imperial") {
            // Both spinners are preselected only when the saved unit is "Imperial". Labels not
            // found give position -1 from getPosition.
            stoneSpinner.setSelection(adapterStone.getPosition(contentUser?.value1))
            poundSpinner.setSelection(adapterPound.getPosition(contentUser?.value2))
        }
        //endregion

        stoneSpinner.onItemSelectedListener = object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                arg0: AdapterView<*>?,
                arg1: View?,
                position: Int,
                id: Long
            ) {
                if (position > 0) {
                    listener?.onStoneImperialWeightChanged(imperialStoneWeight[position])
                    val txt:TextView? = arg0?.getChildAt(0) as? TextView
                    txt?.setTextColor(context.color_(R.color.grey_text_7))
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }

        poundSpinner.onItemSelectedListener = object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                arg0: AdapterView<*>?,
                arg1: View?,
                position: Int,
                id: Long
            ) {
                if (position > 0) {
                    listener?.onPoundImperialWeightChanged(imperialPoundWeight[position])
                    val txt:TextView? = arg0?.getChildAt(0) as? TextView
                    txt?.setTextColor(context.color_(R.color.grey_text_7))
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }
    }

    /**
     * Metric weight uses one spinner, so only value1 of the saved content is used.
     */
    fun setSpinnerForWeightInMetric(context: Context, kgSpinner: Spinner, contentUser: ContentHeightWeight?) {

        val adapterKg= this.getAdapter(context, metricKgWeight)
        kgSpinner.adapter = adapterKg

        //region[Preselected value in metric kg]
        if (contentUser != null && contentUser?.unit == "Metric") {
            // A saved value1 such as "70 kg" selects position 33.
            kgSpinner.setSelection(adapterKg.getPosition(contentUser?.value1))
        }
        //endregion

        kgSpinner.onItemSelectedListener = object:AdapterView.OnItemSelectedListener{
            override fun onItemSelected(
                arg0: AdapterView<*>?,
                arg1: View?,
                position: Int,
                id: Long
            ) {
                if (position > 0) {
                    listener?.onKgMetricWeightChanged(metricKgWeight[position])
                    val txt:TextView? = arg0?.getChildAt(0) as? TextView
                    txt?.setTextColor(context.color_(R.color.grey_text_7))
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }
    }

    /**
     * Any metre value other than "2 m", including null, restores the full 1 to 99 cm list. The
     * centimetre listener still reads labels from metricCmHeight, which stays correct because both
     * lists share their first 52 entries.
     */
    fun changeDataOfCmSpinner(context: Context, cmSpinner: Spinner?, meterValue: String?) {
        // At 2 m only the placeholder and 1..51 cm are offered
        if (meterValue == "2 m") {
            // ArrayList(...) copies the sublist, so the adapter does not hold a view into
            // metricCmHeight.
            cmSpinner?.adapter = getAdapter(context, ArrayList(metricCmHeight.subList(0, 52)))
        } else {
            cmSpinner?.adapter = getAdapter(context, metricCmHeight)
        }
        // A new adapter is set on each call, and this refresh then redraws the spinner with it.
        cmSpinner?.adapter?.let { (it as ArrayAdapter<*>).notifyDataSetChanged() }
    }
}
