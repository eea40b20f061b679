/*
 * Lets the user view and edit their height, weight, BMI and smoking, alcohol and blood-pressure
 * answers. onCreate injects dependencies, attaches the view to the presenter and asks it for the
 * profile, then builds the unit spinners, tabs, save handler and answer drop-downs; the presenter
 * later calls populateUserProfile to fill them. Each HeightWeightHelper spinner callback stores a
 * raw string such as "5 ft" or "70 kg" and sets the unit type, then updateHeight or updateWeight
 * turns those strings into centimetres and kilograms and recomputes BMI from both. Save sends the
 * raw strings to the presenter, and onUpdateSuccess closes the screen with RESULT_OK.
 */
package com.dalredex.patient.ui.records.mybio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.calculateBmi
import com.dalredex.patient.commons.extensions.color_
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.shareddata.model.VerifiedUser
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.profile.HeightWeightHelper
import com.dalredex.patient.ui.profile.model.UserProfile
import com.dalredex.patient.ui.questionnaire.model.ContentHeightWeight
import com.dalredex.patient.ui.records.RecordsActivity
import com.google.android.material.tabs.TabLayout

import java.text.NumberFormat

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_edit_bio.*

import timber.log.Timber

/**
 * Edit my bio data
 */

class EditMyBioActivity : BaseActivity(), EditMyBioPresenter.View, HeightWeightHelper.OnItemChanged {

    @Inject
    lateinit var userHolder: UserHolder

    @Inject
    lateinit var presenter: EditMyBioPresenter

    /**
     * Created in initDropDownsValues; null until then, so populateUserProfile only restores an
     * answer if its adapter exists.
     */
    private var smokeAdapter: ArrayAdapter<String>? = null
    private var alcoholAdapter: ArrayAdapter<String>? = null
    private var bpAdapter: ArrayAdapter<String>? = null

    /**
     * Tab 0 is imperial and tab 1 is metric; populateUserProfile and both tab listeners rely on
     * that order.
     */
    private lateinit var tabHeight: TabLayout
    private lateinit var tabWeight: TabLayout
    private lateinit var mHeightWeightHelper: HeightWeightHelper

    /**
     * Built from the profile in populateUserProfile and passed to HeightWeightHelper in
     * setupSpinnerView; null if the profile has not arrived by then.
     */
    private var contentHeight: ContentHeightWeight? = null
    private var contentWeight: ContentHeightWeight? = null

    /**
     * Set to METRIC or IMPERIAL by the profile or by whichever spinner changed last. Switching
     * tabs alone does not change it.
     */
    private var heightType: String? = ""
    private var weightType: String? = ""

    /**
     * Holds the first height part as shown in the spinner, e.g. "5 ft" or "1 m", and the second
     * part, e.g. "10 in" or "75 cm". The same two fields serve both unit systems.
     */
    private var heightFeetMeterValue: String? = ""
    private var heightInchCmValue: String? = ""

    /**
     * Holds "st" or "kg" text depending on weightType; weightPound is used only for imperial.
     */
    private var weightStoneKg: String? = ""
    private var weightPound: String? = ""

    /**
     * Results of updateHeight and updateWeight. Both start at 0.0, and each BMI update uses the
     * last value computed for the other measure.
     */
    private var finalHeightCm: Double = 0.0
    private var finalWeightKg: Double = 0.0

    /**
     * Starts false. When true, both back paths start RecordsActivity in a cleared task instead of
     * finishing.
     */
    private var isBackToMyRecords: Boolean = false

    companion object {
        const val METRIC = "metric"
        const val IMPERIAL = "imperial"

        /**
         * Creates an intent to start EditMyBioActivity.
         *
         * @param  context  context of the view
         * @return          returns a new intent for EditMyBioActivity.
         */
        fun newIntent(context: Context) = Intent(context, EditMyBioActivity::class.java).apply {
            // Adds a "KEY_BACK_ENABLE" extra set to true to every intent this factory builds.
            putExtra("KEY_BACK_ENABLE", true)
        }
    }

    /**
     * Gives the presenter this activity as its Context.
     */
    override val context: Context get() = this

    override fun getLayoutResId() = R.layout.activity_edit_bio

    override fun internetNotAvailable() {
        setSnackBar(rlEditMyBio, string_(R.string.error_network));
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternetConnected $isInternetConnected")
    }

    override fun showLoadingIndicator(isShow: Boolean) {
        progress?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
    * Get the user profile and populate the user selected data
    */
    override fun populateUserProfile(userProfile: UserProfile, verifiedUser: VerifiedUser) {
        // The blank-string fallback keeps ContentHeightWeight non-null when a profile value is
        // missing.
        contentHeight = ContentHeightWeight(userProfile.heightCategory, userProfile.heightValue1
                ?: "", userProfile.heightValue2 ?: "")
        contentWeight = ContentHeightWeight(userProfile.weightCategory, userProfile.weightValue1
                ?: "", userProfile.weightValue2 ?: "")
        // Selects the stored values in the unit spinners. This requires HeightWeightHelper to have
        // already installed ArrayAdapters on them.
        setValueOfSpinner(contentHeight!!, contentWeight!!)
        heightType = userProfile.heightCategory
        // Any category other than METRIC, including null, shows the imperial tab.
        if (heightType == METRIC) {
            tabHeight.getTabAt(1)?.select()
            isImperialHeight(false)
        } else {
            tabHeight.getTabAt(0)?.select()
            isImperialHeight(true)
        }
        val heightValue1 = userProfile.heightValue1
        val heightValue2 = userProfile.heightValue2
        // Metric height is stored as metres plus centimetres. For example, "1 m" and "75 cm" give
        // 1 * 100 + 75 = 175, shown as "175 cm". Integer.parseInt throws if the first word is not
        // a whole number.
        if (heightType == METRIC) {
            val heightCmInteger = if (heightValue1 != null && heightValue1 != "") Integer.parseInt(heightValue1.split(" ")[0]) else 0
            val heightCmDecimal = if (heightValue2 != null && heightValue2 != "") Integer.parseInt(heightValue2.split(" ")[0]) else 0
            val heightCm = heightCmInteger * 100 + heightCmDecimal
            etProfileHeight.setText("$heightCm cm")
        } else if (heightValue1 != null && heightValue2 != null) {
            etProfileHeight.setText("$heightValue1 $heightValue2")
        }

        val weightValue1 = userProfile.weightValue1
        val weightValue2 = userProfile.weightValue2
        weightType = userProfile.weightCategory
        if (weightType == METRIC) {
            tabWeight.getTabAt(1)?.select()
            isImperialWeight(false)
            if (weightValue1 != null) {
                etProfileWeight.setText(weightValue1)
            }
        } else {
            tabWeight.getTabAt(0)?.select()
            isImperialWeight(true)
            if (weightValue1 != null && weightValue2 != null) {
                etProfileWeight.setText("$weightValue1 $weightValue2")
            }
        }
        // Copies the stored strings into the working fields so the recomputation below and a later
        // save start from the profile values.
        if (heightValue1 != null) {
            heightFeetMeterValue = heightValue1
        }
        if (heightValue2 != null) {
            heightInchCmValue = heightValue2
        }

        if (weightType == IMPERIAL) {
            if (weightValue2 != null) {
                weightPound = weightValue2
            }
        }
        if (weightValue1 != null) {
            weightStoneKg = weightValue1
        }
        // Recomputes centimetres, kilograms and BMI from the restored values, but only for a
        // measure whose unit is known.
        if (!heightType.isNullOrEmpty()) updateHeight()
        if (!weightType.isNullOrEmpty()) updateWeight()
        // Runs after the updates above, so the BMI saved in the profile replaces the computed one
        // on screen.
        etBmiValue.setText(userProfile.bmi)

        // getPosition returns -1 when the saved answer is not in the resource list.
        if (userProfile.smoke != null && smokeAdapter != null) {
            spSmoke.setSelection(smokeAdapter!!.getPosition(userProfile.smoke))
        }
        if (userProfile.alcohol != null && alcoholAdapter != null) {
            spAlcohol.setSelection(alcoholAdapter!!.getPosition(userProfile.alcohol))
        }
        if (userProfile.bloodPressure != null && bpAdapter != null) {
            spBloodPressure.setSelection(bpAdapter!!.getPosition(userProfile.bloodPressure))
        }
    }

    override fun displayMessage(message: String) {
        setSnackBar(rlEditMyBio, message);
    }

    override fun internalServer() {
        setSnackBar(rlEditMyBio, string_(R.string.error_internal_server));
    }

    override fun onUpdateSuccess() {
        // Sets the result before finishing so the calling activity receives RESULT_OK.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Let's get injecting now!
        (application as AppApplication).component.inject(this)
        // The view is attached before the profile is requested, so the presenter can call back
        // into this activity. The spinners, tabs and drop-downs are built after that request.
        presenter.injectView(this)
        presenter.getUserProfile()
        setupSpinnerView()
        setupTabs()
        handleViewClicks()
        initDropDownsValues()

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if (item?.itemId == android.R.id.home) { //back built in menu finish that activity
            // The toolbar home button follows the same rule as onBackPressed.
            if (isBackToMyRecords) {
                intentToMyRecords()
            } else {
                finish()
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        if (isBackToMyRecords) {
            intentToMyRecords()
        } else {
            finish()
        }
    }

    /**
     * This method use to intent the my records activity
     */
    private fun intentToMyRecords() {
        val intent = RecordsActivity.newIntent(this)
        // NEW_TASK together with CLEAR_TASK removes the current task's activities, so
        // RecordsActivity becomes the new root.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * This method use for intilize the drop downs values : smoke, Alcohol,BP
     */
    private fun initDropDownsValues() {
        val smokeValueList = resources.getStringArray(R.array.smoke_value_list)
        // Each answer list comes from a string-array resource; its first entry serves as the hint
        // in getAdapter.
        smokeAdapter = getAdapter(this, smokeValueList.toCollection(ArrayList()))
        spinnerDataPopulate(spSmoke, smokeAdapter)

        val alcoholValueList = resources.getStringArray(R.array.drink_value_list)
        alcoholAdapter = getAdapter(this, alcoholValueList.toCollection(ArrayList()))
        spinnerDataPopulate(spAlcohol, alcoholAdapter)

        val bloodPressureList = resources.getStringArray(R.array.blood_pressure_list)
        bpAdapter = getAdapter(this, bloodPressureList.toCollection(ArrayList()))
        spinnerDataPopulate(spBloodPressure, bpAdapter)
    }

    override fun onFeetImperialHeightChanged(value: String) {
        heightFeetMeterValue = value
        // The empty branch ignores values without " ft". When a feet value is picked and the shown
        // height has no "in" part, for example after switching from metric, the old second part is
        // cleared so it is not mixed with feet.
        if (value.indexOf(" ft") == -1) {
        } else if (etProfileHeight.text.toString().indexOf("in") == -1) {
            heightInchCmValue = ""
        }
        heightType = IMPERIAL
        updateHeight()
    }

    override fun onInchImperialHeightChanged(value: String) {
        heightInchCmValue = value
        // Mirrors the feet handler: picking inches while the shown height lacks "ft" clears the
        // first part.
        if (value.indexOf(" in") == -1) {
        } else if (etProfileHeight.text.toString().indexOf("ft") == -1) {
            heightFeetMeterValue = ""
        }
        heightType = IMPERIAL
        updateHeight()
    }

    override fun onMeterMetricHeightChanged(value: String) {
        heightFeetMeterValue = value
        // Any metre value resets the centimetre part, so a new metre choice starts from zero
        // centimetres.
        if (value.indexOf(" m") != -1) {
            heightInchCmValue = ""
        }
        if (value == "2 m") {
            if (heightInchCmValue != null && heightInchCmValue!!.isNotEmpty()) {
                try {
                    val n = heightInchCmValue!!.substring(0, heightInchCmValue!!.indexOf("cm") - 1).toInt()
                    if (n > 50) {
                        heightInchCmValue = ""
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    heightInchCmValue = ""
                }

            }
        }
        heightType = METRIC
        updateHeight()
    }

    override fun onCmMetricHeightChanged(value: String) {
        heightInchCmValue = value
        // Picking centimetres while the first part is null or still holds feet clears it, so
        // metres default to 0 in updateHeight.
        if (value.indexOf(" cm") == -1) {
        } else if (heightFeetMeterValue == null || heightFeetMeterValue!!.indexOf(" ft") != -1) {
            heightFeetMeterValue = ""
        }
        heightType = METRIC
        updateHeight()
    }

    override fun onStoneImperialWeightChanged(value: String) {
        weightStoneKg = value
        // Picking stones while the shown weight has no "lbs" clears the pound part.
        if (value.indexOf(" st") == -1) {
        } else if (etProfileWeight.text.toString().indexOf("lbs") == -1) {
            weightPound = ""
        }
        weightType = IMPERIAL
        updateWeight()
    }

    override fun onPoundImperialWeightChanged(value: String) {
        // A kg value left in the shared field from metric input is cleared, so the pounds are not
        // added to kilograms.
        if (weightStoneKg == null || weightStoneKg!!.indexOf("kg") != -1) {
            weightStoneKg = ""
        }
        weightPound = value
        weightType = IMPERIAL
        updateWeight()
    }

    override fun onKgMetricWeightChanged(value: String) {
        weightStoneKg = value
        // Metric weight has only one part, so the pound text is cleared and the display shows just
        // the kg string.
        weightPound = ""
        weightType = METRIC
        updateWeight()
    }

    /**
     * This method use for calculate and update the UI while user change the height value
     */
    private fun updateHeight() {
        if (heightType == METRIC) {
            // Only the first word of each part is parsed. For example, "1 m" and "80 cm" give 180
            // cm, and an empty part counts as 0.
            val f = if (heightFeetMeterValue != null && heightFeetMeterValue != "") Integer.parseInt(heightFeetMeterValue!!.split(" ")[0]) else 0
            val cm = if (heightInchCmValue != null && heightInchCmValue != "") Integer.parseInt(heightInchCmValue!!.split(" ")[0]) else 0
            val valueInCm = f * 100 + cm

            finalHeightCm = valueInCm.toDouble()
            etProfileHeight.setText("$valueInCm cm")
        } else if (heightFeetMeterValue != null && heightInchCmValue != null) {
            etProfileHeight.setText("$heightFeetMeterValue $heightInchCmValue")
            var f = heightFeetMeterValue!!.split(" ")[0]
            var cm = heightInchCmValue!!.split(" ")[0]
            if (f == "") {
                f = "0"
            }
            if (cm == "") {
                cm = "0"
            }

            // 1 Foot = 12 inch, 1 inch = 2.54 cm
            val totalInch = NumberFormat.getInstance().parse(f).toDouble() * 12.0 + NumberFormat.getInstance().parse(cm).toDouble()

            //1 inch = 2.54 cm
            finalHeightCm = totalInch * 2.54

        }
        // Called after every height change, using the current finalWeightKg, which is 0.0 if
        // weight has not been computed yet.
        etBmiValue.setText(calculateBmi(this, finalWeightKg, finalHeightCm))
    }

    /**
     * This method use for calculate the and update the UI while user change the weight value
     */
    private fun updateWeight() {
        if (weightStoneKg != null && weightPound != null) {
            // Shows both parts joined by a space. For metric input the pound part is empty, so a
            // trailing space remains.
            etProfileWeight.setText("$weightStoneKg $weightPound")
        }
        if (weightType == METRIC) {
            //stone = kg as of now
            if (weightStoneKg != "") {
                // NumberFormat.parse stops at the first character that is not part of a number, so
                // "70 kg" becomes 70.0. An empty string leaves finalWeightKg at its previous
                // value.
                val valueInKg = NumberFormat.getInstance().parse(weightStoneKg!!).toDouble()
                //final weight in kg
                finalWeightKg = valueInKg
            }
        } else if (weightStoneKg != null && weightPound != null) {
            // For example, "10 st" and "7 lbs" give 10 * 14 + 7 = 147 pounds, and 147 * 0.45 =
            // 66.15 kg.
            var st = weightStoneKg!!.split(" ")[0]
            var lbs = weightPound!!.split(" ")[0]
            if (st == "") {
                st = "0"
            }
            if (lbs == "") {
                lbs = "0"
            }
            val parseSt = NumberFormat.getInstance().parse(st).toDouble()
            val totalStInLbs = parseSt * 14
            //convert pound to kg; 1 kg = 2.2 lb
            val parseLbs = NumberFormat.getInstance().parse(lbs).toDouble()
            var totalLbs = totalStInLbs + parseLbs
            val valueKg: Double = 0.45
            totalLbs *= valueKg
            //final weight in kg
            finalWeightKg = totalLbs
        }
        // The BMI line is refreshed even when the metric branch skipped an empty value.
        etBmiValue.setText(calculateBmi(this, finalWeightKg, finalHeightCm))
    }

    /**
     * This method use get the spinner and populate the Initialize data and selection state of the spinner
     */
    private fun setupSpinnerView() {
        // Uses contentHeight and contentWeight as they are at this moment, which is null unless
        // populateUserProfile has already run.
        mHeightWeightHelper = HeightWeightHelper(this, true)
        mHeightWeightHelper.setSpinnerForHeightInImperial(this, spSelectFeet, spSelectInch, contentHeight)
        mHeightWeightHelper.setSpinnerForHeightInMetric(this, spSelectMeter, spSelectCm, contentHeight)
        mHeightWeightHelper.setSpinnerForWeightInImperial(this, spSelectStone, spSelectPound, contentWeight)
        mHeightWeightHelper.setSpinnerForWeightInMetric(this, spSelectKg, contentWeight)
    }

    /**
     * This method use for Set Selected Data to the spinner
     */
    private fun setValueOfSpinner(contentHeight: ContentHeightWeight, contentWeight: ContentHeightWeight) {

        if (contentHeight.unit == IMPERIAL) {

            // These casts assume HeightWeightHelper installed ArrayAdapter<String> instances. A
            // different adapter type throws ClassCastException.
            val adapterFeet = spSelectFeet.adapter as ArrayAdapter<String>
            val adapterInch = spSelectInch.adapter as ArrayAdapter<String>
            spSelectFeet.setSelection(adapterFeet.getPosition(contentHeight.value1))
            spSelectInch.setSelection(adapterInch.getPosition(contentHeight.value2))

        } else if (contentHeight.unit == METRIC) {
            val adapterMeter = spSelectMeter.adapter as ArrayAdapter<String>
            val adapterCm = spSelectCm.adapter as ArrayAdapter<String>
            spSelectMeter.setSelection(adapterMeter.getPosition(contentHeight.value1))
            // Called with the chosen metre value before the centimetre selection is applied.
            mHeightWeightHelper.changeDataOfCmSpinner(this, spSelectCm, contentHeight.value1)
            spSelectCm.setSelection(adapterCm.getPosition(contentHeight.value2))
        }

        if (contentWeight.unit == IMPERIAL) {
            val adapterStone = spSelectStone.adapter as ArrayAdapter<String>
            val adapterPound = spSelectPound.adapter as ArrayAdapter<String>
            spSelectStone.setSelection(adapterStone.getPosition(contentWeight.value1))
            spSelectPound.setSelection(adapterPound.getPosition(contentWeight.value2))
        } else if (contentWeight.unit == METRIC) {
            val adapter = spSelectKg.adapter as ArrayAdapter<String>
            spSelectKg.setSelection(adapter.getPosition(contentWeight.value1))
        }
    }

    /**
     * This method use intilize the view of the tab screen
     */
    private fun setupTabs() {
        // Height Tabs
        tabHeight = findViewById(R.id.tab_height)
        // The true argument makes imperial the tab selected at start, matching the fallback in
        // populateUserProfile.
        tabHeight.addTab(tabHeight.newTab().setText(string_(R.string.imperial)), true)
        tabHeight.addTab(tabHeight.newTab().setText(string_(R.string.metric)))

        // Replaces each tab's default view with the shared layout and copies the tab text into it
        // with capitalisation turned off.
        for (i in 0 until tabHeight.tabCount) {
            val tab = tabHeight.getTabAt(i)
            val relativeLayout = LayoutInflater.from(this).inflate(R.layout.tab_layout_view_for_weight_height, tabHeight, false)
            val tabTextView = relativeLayout.findViewById<TextView>(R.id.tab_title)
            tabTextView.isAllCaps = false
            tabTextView.text = tab?.text
            tab?.setCustomView(relativeLayout)
        }

        tabHeight.tabMode = TabLayout.MODE_FIXED
        // Selecting a tab only swaps which spinner group is visible. The unit type and values
        // change only when a spinner callback fires.
        tabHeight.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                /* tab and text color change */
                if (tab.position == 0) {
                    isImperialHeight(true)
                } else if (tab.position == 1) {
                    isImperialHeight(false)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        // Weight Tabs
        tabWeight = findViewById(R.id.tab_weight)
        tabWeight.addTab(tabWeight.newTab().setText(string_(R.string.imperial)), true)
        tabWeight.addTab(tabWeight.newTab().setText(string_(R.string.metric)))

        for (i in 0 until tabWeight.tabCount) {
            val tab = tabWeight.getTabAt(i)
            val relativeLayout = LayoutInflater.from(this).inflate(R.layout.tab_layout_view_for_weight_height, tabWeight, false)
            val tabTextView = relativeLayout.findViewById<TextView>(R.id.tab_title)
            tabTextView.isAllCaps = false
            tabTextView.text = tab?.text
            tab?.setCustomView(relativeLayout)
        }

        tabWeight.tabMode = TabLayout.MODE_FIXED
        // Same setup as the height tabs: position 0 shows the stone and pound spinners and
        // position 1 shows kg.
        tabWeight.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                /* tab and text color change */
                if (tab.position == 0) {
                    isImperialWeight(true)
                } else if (tab.position == 1) {
                    isImperialWeight(false)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    /**
     * if Imperial tab selected then show/hide the imperial or metric
     *
     * @param isShow - boolean value defines if imperial shown.
     **/
    fun isImperialHeight(isShow: Boolean) {
        // The two groups are always set opposite to each other, so exactly one height input is
        // visible.
        spHeightImperialBg.visibility = if (isShow) View.VISIBLE else View.GONE
        spHeightMetricBg.visibility = if (isShow) View.GONE else View.VISIBLE
    }

    /**
     * if Imperial tab selected then show/hide the widget values
     *
     * @param isShow - boolean value defines if imperial shown.
     */
    fun isImperialWeight(isShow: Boolean) {
        spWeightImpericalBg.visibility = if (isShow) View.VISIBLE else View.GONE
        spWeightMetricBg.visibility = if (isShow) View.GONE else View.VISIBLE
    }


    /* handle click events while user on screen */
    private fun handleViewClicks() {
        ivSaveMyBio.setOnClickListener {
            // Sends the raw unit strings rather than the computed centimetres and kilograms. If a
            // drop-down still shows its first entry, that hint text is what gets sent.
            presenter.updateMyBio(heightType, heightFeetMeterValue, heightInchCmValue, weightType, weightStoneKg,
                    weightPound, etBmiValue.text.toString(), spBloodPressure.selectedItem.toString(),
                    spAlcohol.selectedItem.toString(), spSmoke.selectedItem.toString())
        }

    }

    /* get the adapter and populate the data */
    private fun getAdapter(context: Context, arrayList: ArrayList<String>): ArrayAdapter<String> {
        val adapter = object : ArrayAdapter<String>(context, R.layout.spinner_view_item, arrayList) {
            // Position 0 holds the hint and cannot be picked from the list.
            override fun isEnabled(position: Int): Boolean {
                // Disable the first item from Spinner
                // First item will be use for hint
                return position != 0
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val dropDownView = super.getDropDownView(position, convertView, parent)
                val tv = dropDownView as TextView
                // The hint row is grey; real answers use the normal text colour.
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(context.color_(R.color.grey_texthint))
                } else {
                    tv.setTextColor(context.color_(R.color.grey_text_7))
                }
                // Sets the row text from the list that was passed in, so it matches what
                // getPosition looks up.
                tv.text = arrayList[position]
                return dropDownView
            }
        }
        // The closed spinner uses spinner_view_item and the open list uses spinner_item.
        adapter.setDropDownViewResource(R.layout.spinner_item)
        return adapter
    }

    /**
     * This method use for populate the Spinner
     *
     * @param spDropDown - Spinner for show the DropDown
     * @param adapter - Array Adapter
     */
    private fun spinnerDataPopulate(spDropDown: Spinner, adapter: ArrayAdapter<String>?) {
        spDropDown.adapter = adapter

        spDropDown.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // At position 0 the closed spinner keeps the hint colour from its layout. Any real
                // choice recolours the shown view, which is the spinner's child at index 0, to the
                // normal text colour.
                if (position > 0) {
                    val selectedState = parent?.getChildAt(0) as TextView
                    selectedState.setTextColor(color_(R.color.grey_text_7))
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after the superclass teardown so the presenter can release its work when the
        // screen goes away.
        presenter.safeDispose()
    }
}
