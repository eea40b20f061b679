/*
 * Collects a child's gender and date of birth. Tapping the gender field opens a radio dialog,
 * tapping the date field opens a date picker, and each choice is written back into its EditText.
 * The confirmed gender RadioButton is kept in selectedGender so the dialog reopens with it
 * checked. The add button is throttled and only hides the keyboard.
 */
package com.dalredex.patient.ui.appointment.booksession.addchild

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.convertDOBtoDate
import com.dalredex.patient.commons.extensions.gotham_book
import com.dalredex.patient.commons.extensions.hideKeyboard
import com.dalredex.patient.commons.extensions.signupDobFormat
import com.dalredex.patient.ui.base.BaseActivity
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.functions.Consumer
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class AddNewChildActivity: BaseActivity(){


    /**
     * Holds the last RadioButton confirmed in the gender dialog, or null before the first confirm.
     * Only its id is reused, to pre-check the matching button in a newly inflated dialog.
     */
    private var selectedGender: RadioButton? = null

    companion object {
        fun newIntent(context: Context, calledFrom: String): Intent{
            return Intent(context, AddNewChildActivity::class.java)
                    .putExtra("KEY_BACK_ENABLE", true)
                    .putExtra("CalledFrom", calledFrom)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        handleClickEvents()
    }

    private fun handleClickEvents() {
        findViewById<EditText>(R.id.edGender).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showGenderPicker()
            }
        })

        findViewById<EditText>(R.id.edDob).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                datePicker()
            }
        })

        RxView.clicks(findViewById<Button>(R.id.btnAddChild))
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(object : Consumer<Any> {
                    override fun accept(t: Any?) {
                        hideKeyboard(currentFocus)
                    }
                })

    }

    fun showSelectedDate(date: Date) {
        findViewById<EditText>(R.id.edDob).setText(date.signupDobFormat())
    }

    fun datePicker() {
        // Any exception while preparing the picker, such as one from converting the entered text
        // to a date, is printed and no dialog appears.
        try {
            val cal = Calendar.getInstance()
            // Start the picker at the date already entered, if any
            if (findViewById<EditText>(R.id.edDob).text.toString().isNotEmpty()) {
                cal.time = findViewById<EditText>(R.id.edDob).text.toString().convertDOBtoDate()
            }
            val datePickerDialog = DatePickerDialog(
                    this,
                    R.style.DialogTheme,
                    DatePickerDialog.OnDateSetListener { view, mYear, mMonth, mDay ->
                        cal[mYear, mMonth] = mDay
                        val date: Date = cal.getTime() as Date
                        showSelectedDate(date)
                    },
                    cal[Calendar.YEAR],
                    cal[Calendar.MONTH],
                    cal[Calendar.DAY_OF_MONTH]
            )

            // The earliest selectable date keeps today's month and day but moves the year back
            // 168.
            val c = Calendar.getInstance()
            val year = c.get(Calendar.YEAR) - 168
            c.set(Calendar.YEAR, year)
            datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis())

            val maxDate: Calendar = Calendar.getInstance()
            // Only the year changes, so the latest selectable date is today's month and day in the
            // year 18 back.
            maxDate.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR) - 18) // subtracts 18 years from the current year
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis()) // sets the max date to the previously created calendar

            datePickerDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }


    private fun showGenderPicker() {
        // A new view and dialog are built on every tap, so the radio state carries over only
        // through selectedGender.
        val cl: View = View.inflate(this, R.layout.dialog_select_gender, null)
        val selectGenderDialog: AlertDialog =
                AlertDialog.Builder(this, R.style.AlertDialogTheme).create()
        selectGenderDialog.setView(cl)

        val radioSelectGp = cl.findViewById<RadioGroup>(R.id.rgSelectGender)
        val rbMale = cl.findViewById<RadioButton>(R.id.rbMaleG)
        val rbFemale = cl.findViewById<RadioButton>(R.id.rbFemaleG)

        if (selectedGender != null)
            // This works because every inflation of dialog_select_gender gives its buttons the
            // same ids.
            radioSelectGp.check(selectedGender?.id!!)

        rbMale.gotham_book()
        rbFemale.gotham_book()



        cl.findViewById<TextView>(R.id.selectGenderCancel).setOnClickListener {
            selectGenderDialog.dismiss()
        }
        cl.findViewById<TextView>(R.id.selectGenderOk).setOnClickListener {
            // OK takes whichever button is checked, stores it in selectedGender and copies its
            // label into edGender.
            val selectedId = radioSelectGp.checkedRadioButtonId
            val radioButton = radioSelectGp.findViewById<View>(selectedId) as RadioButton
            selectedGender = radioButton
            findViewById<EditText>(R.id.edGender).setText(radioButton.text.toString())
            selectGenderDialog.dismiss()
        }

        selectGenderDialog.show()


    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_add_new_child
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {

    }
}
