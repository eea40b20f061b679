/*
 * Shows a list of outcome questions passed in as a JSON string through the launching intent.
 * newIntent packs the questions, the questionnaire type and a back-enable flag. onCreate reads
 * them back, uses the type as the screen title, picks the GAD or PHQ prompt, and fills a vertical
 * RecyclerView through OutcomeQuestionnaireAdapter.
 */
package com.dalredex.patient.ui.clinicalrecords.questionnaire

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.clinicalrecords.model.Questions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 *  Outcome Questionnaire Actvity
 *
 * Showing  Outcome items
 */
class OutcomeQuestionnaireActivity : BaseActivity() {
    private lateinit var mAdapter: OutcomeQuestionnaireAdapter

    /**
     * Set by handleInternetAccess; it starts as true until that callback reports otherwise.
     */
    private var isInternetConnected = true
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        this.isInternetConnected = isInternetConnected
    }

    override fun getLayoutResId() = R.layout.activity_outcome_questionnaire

    /**
     * Method to launch this activity from previous activity.
     *
     * @param context the Context of the activity.
     */
    companion object {
        const val KEY_QUESTION = "KEY_QUESTION"

        /**
         * questions must be a JSON array of Questions, because onCreate parses it back with Gson
         * into that type.
         */
        fun newIntent(
            context: Context,
            questions: String,
            questionnaireType: String
        ): Intent {
            val intent = Intent(context, OutcomeQuestionnaireActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            intent.putExtra(KEY_QUESTION, questions)
            intent.putExtra("type", questionnaireType)

            return intent
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tvTitle).gone()
        (application as AppApplication).component.inject(this)

        // Both extras are read with the same keys that newIntent writes; a missing type becomes an
        // empty string.
        val questions = intent.extras?.getString(KEY_QUESTION)
        val type = intent.extras?.getString("type") ?: ""
        findViewById<TextView>(R.id.tvTopTitle).text = type
        // Any type other than the gad7_text string, including an empty one, gets the PHQ prompt.
        findViewById<TextView>(R.id.tvTopQuery).text =  if (type == string_(R.string.gad7_text)) {
            string_(R.string.gad_query)
        } else {
            string_(R.string.phq_query)
        }

        val arrayType = object : TypeToken<List<Questions>>() {}.type
        // Gson builds an ArrayList when asked for a List type, and the cast here depends on that.
        val answerList = Gson().fromJson<Any>(questions, arrayType) as ArrayList<Questions>

        mAdapter = OutcomeQuestionnaireAdapter((answerList))
        findViewById<RecyclerView>(R.id.rvOutcomeQuestionnaire).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvOutcomeQuestionnaire).adapter = mAdapter
    }

}
