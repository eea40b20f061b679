/*
 * Shows exemption criteria, each paired by index with a code from a second string array, and
 * returns the user's choice to the calling screen. If launched with a JSON extra holding an
 * earlier choice, onCreate parses it and marks the row with the matching code as selected. The
 * adapter's callback stores the chosen code and text and enables the continue button. Pressing
 * continue sends both back with RESULT_OK and closes the screen.
 */
package com.dalredex.patient.ui.exemption

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalredex.patient.R
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.nhsprescription.exemption.chooseexemption.ChooseExemptionAdapter
import com.dalredex.patient.ui.nhsprescription.exemption.model.Exemption
import com.dalredex.patient.ui.nhsprescription.exemption.model.UserExemptionModel
import com.google.gson.Gson

import timber.log.Timber

class ExemptionChooseActivity: BaseActivity(){

    private val exemptionList = arrayListOf<Exemption>()
    lateinit var mAdapter: ChooseExemptionAdapter
    private var exemptionData: UserExemptionModel? = null

    /**
     * The code and text of the current choice stay null unless the earlier choice matched a row or
     * the adapter reported one, and they are returned unchanged.
     */
    var selectedExemption: String? = null
    var selectedCriteria: String? = null

    companion object {
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, ExemptionChooseActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            return intent
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_choose_exemption

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This extra must hold a UserExemptionModel as JSON; its exemption field is compared with
        // the codes below.
        if (intent.hasExtra("AlreadyExistChooseExemptionData")) {
            val exemptionJsonResponse = intent.getStringExtra("AlreadyExistChooseExemptionData") as String
            exemptionData = Gson().fromJson<UserExemptionModel>(exemptionJsonResponse, UserExemptionModel::class.java)
        }
        findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        val exeptionArray = resources.getStringArray(R.array.exeptions_criteria_array)
        val exeptionCriteriaIndexArray = resources.getStringArray((R.array.exeptions_index_array))
        // Both arrays are read at the same index, so the code array must be at least as long as
        // the criteria array. For example, at x = 2 the row pairs code [2] with criterion [2]. If
        // there is no earlier choice or no code matches, every row starts unselected.
        for (x in exeptionArray.indices) {

            // Preselect the exemption the user had already chosen
            exemptionData?.let {
                // A match also sets the selected fields, so continue returns the earlier choice
                // even if nothing is tapped; if several codes match, the last one sets the fields.
                if (exeptionCriteriaIndexArray[x] == it.exemption) {
                    selectedExemption = exeptionCriteriaIndexArray[x]
                    selectedCriteria = exeptionArray[x]
                    exemptionList.add(Exemption(exeptionCriteriaIndexArray[x], exeptionArray[x], true))
                } else {
                    exemptionList.add(Exemption(exeptionCriteriaIndexArray[x], exeptionArray[x], false))
                }
            } ?: run {
                exemptionList.add(Exemption(exeptionCriteriaIndexArray[x], exeptionArray[x], false))
            }
        }
        mAdapter = ChooseExemptionAdapter(exemptionList, object : ChooseExemptionAdapter.UpdateExemption {
            override fun onUpdate(exemption: String, criteria: String) {
                selectedExemption = exemption
                selectedCriteria = criteria
                // enableExemptionButton is called only from this callback.
                enableExemptionButton()
            }
        })
        findViewById<RecyclerView>(R.id.rvChooseExemptions).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvChooseExemptions).adapter = mAdapter

        findViewById<Button>(R.id.btnContinueExemption).setOnClickListener {

            val intent = Intent()
            intent.putExtra("EXEMPTION_INDEX", selectedExemption)
            intent.putExtra("EXEMPTION_TEXT", selectedCriteria)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private fun enableExemptionButton(){
        findViewById<Button>(R.id.btnContinueExemption).background = ContextCompat.getDrawable(this, R.drawable.button_radius)
        findViewById<Button>(R.id.btnContinueExemption).isEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()

        exemptionList.clear()
    }

    /**
     * Connectivity changes are only logged here.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternet isConnected $isInternetConnected")
    }
}
