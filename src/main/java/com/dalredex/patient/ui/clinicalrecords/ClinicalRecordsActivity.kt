/*
 * Shows a menu of clinical record categories. Tapping a row opens the screen for that category,
 * and back or the toolbar home button restarts the records screen in a cleared task. Every row
 * listener is registered through setCustomClickListener with one shared CompositeDisposable, which
 * onDestroy clears and disposes. The two questionnaire rows open the same screen and are told
 * apart only by each row's displayed text.
 */
package com.dalredex.patient.ui.clinicalrecords

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.setCustomClickListener
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.clinicalrecords.acutemedication.AcuteMedicationIssuedActivity
import com.dalredex.patient.ui.clinicalrecords.allergyhistory.AllergyHistoryActivity
import com.dalredex.patient.ui.clinicalrecords.familyhistory.FamilyHistoryActivity
import com.dalredex.patient.ui.clinicalrecords.medicalhistory.MedicalHistoryActivity
import com.dalredex.patient.ui.clinicalrecords.questionnaire.OutcomeQuestionsDateActivity
import com.dalredex.patient.ui.clinicalrecords.repeatmedication.RepeatMedicationActivity
import com.dalredex.patient.ui.clinicalrecords.testinvestigation.TestInvestigationActivity
import com.dalredex.patient.ui.records.RecordsActivity
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

class ClinicalRecordsActivity : BaseActivity() {

    /**
     * Connectivity changes are only logged here and do not change the screen.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
        Timber.d("isInternetConnected " + isInternetConnected)
    }

    /**
     * Every listener in handleViewClicks shares this container, and safeDispose empties it.
     * Because it is set by a field initializer, it exists before onCreate wires the rows.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    companion object {
        // Builds the launch intent, always with KEY_BACK_ENABLE set to true.
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, ClinicalRecordsActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            return intent
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_clinical_records
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the tvTitle view before the row click handlers are attached.
        findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        statusBarColor(resources.getColor(R.color.white))
        handleViewClicks()
    }

    override fun onDestroy() {
        super.onDestroy()
        safeDispose()
    }

    /**
     * Back runs the default handling first and then the same navigation as the home button, so
     * both paths end on RecordsActivity.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        onBackPressClick()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The item is nullable in this signature. Only the home or up item is consumed here, by
        // returning true, and every other item falls through to super.
        if (item != null && item.itemId == android.R.id.home) {
            onBackPressClick()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onBackPressClick() {
        // NEW_TASK combined with CLEAR_TASK removes every activity in the current task, so
        // RecordsActivity becomes the root and pressing back from it cannot return here.
        startActivity(RecordsActivity.newIntent(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    private fun handleViewClicks() {
        findViewById<TextView>(R.id.tvMedicalHistory).setCustomClickListener(compositeDisposable) {
            startActivity(MedicalHistoryActivity.newIntent(this))
        }
        findViewById<TextView>(R.id.tvAcuteMedications).setCustomClickListener(compositeDisposable) {
            startActivity(AcuteMedicationIssuedActivity.newIntent(this))
        }
        findViewById<TextView>(R.id.tvRepeatMedications).setCustomClickListener(compositeDisposable) {
            startActivity(RepeatMedicationActivity.newIntent(this))
        }
        findViewById<TextView>(R.id.tvAllergyHistory).setCustomClickListener(compositeDisposable) {
            startActivity(AllergyHistoryActivity.newIntent(this))
        }
        findViewById<TextView>(R.id.tvTestInvestigation).setCustomClickListener(compositeDisposable) {
            startActivity(TestInvestigationActivity.newIntent(this))
        }
        findViewById<TextView>(R.id.tvFamilyHistory).setCustomClickListener(compositeDisposable) {
            startActivity(FamilyHistoryActivity.newIntent(this))
        }
        findViewById<TextView>(R.id.tvGADQuestionnaire).setCustomClickListener(compositeDisposable) {
            // The row's current label text is passed as the questionnaire title, so editing that
            // string resource changes what OutcomeQuestionsDateActivity receives.
            startActivity(OutcomeQuestionsDateActivity.newIntent(this, findViewById<TextView>(R.id.tvGADQuestionnaire).text.toString()))
        }
        findViewById<TextView>(R.id.tvPHQQuestionnaire).setCustomClickListener(compositeDisposable) {
            startActivity(OutcomeQuestionsDateActivity.newIntent(this, findViewById<TextView>(R.id.tvPHQQuestionnaire).text.toString()))
        }
    }

    /**
     * clear disposes the listeners now held. dispose then marks the container as disposed, so
     * anything added to it later is disposed at once instead of being kept.
     */
    fun safeDispose() {
        compositeDisposable.clear()
        compositeDisposable.dispose()
    }
}
