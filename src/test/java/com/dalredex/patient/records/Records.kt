package com.dalredex.patient.records

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.clinicalrecords.ClinicalRecordsActivity
import com.dalredex.patient.ui.clinicalrecords.securitycheck.SecurityCheckActivity
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.records.RecordsActivity
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL

/** The ways into the records area and the few acts of Android and of time its tests need. */
internal object Records {

    /** From the home screen, the profile tab and its Clinical records row: the security check. */
    fun securityCheck(home: HomeActivity): SecurityCheckActivity {
        Ui.tap(profile(home), R.id.tvClinicalRecords)
        return Ui.next()
    }

    /** The profile hub, by the bottom bar's profile tab. */
    fun profile(home: HomeActivity): RecordsActivity {
        Ui.tab(home, 4)
        return Ui.next()
    }

    /** Signs in and passes the security check with the password: the clinical records menu. */
    fun clinicalRecords(email: String, password: String): ClinicalRecordsActivity {
        val check = securityCheck(Ui.signIn(email, password))
        Ui.type(check, R.id.etSecurityPassword, password)
        Ui.tap(check, R.id.ivSecuritySave)
        return Ui.next()
    }

    /** Like Ui.next, but hands back the screen's controller, for the screens a test resumes. */
    fun <T : Activity> nextController(type: Class<T>): ActivityController<T> =
        Robolectric.buildActivity(type, Ui.started(type)).setup()


    /** Types into a read-code search field and taps the result with the description. */
    fun choose(activity: Activity, field: Int, description: String) {
        Ui.type(activity, field, description.take(5))
        val list = activity.findViewById<RecyclerView>(R.id.rvReadCodesResult)
        Ui.waitUntil("\"$description\" among the read codes") { position(list, description) >= 0 }
        Ui.tap(Ui.row(list, position(list, description)))
        Ui.waitUntil("the choice of \"$description\"") { activity.findViewById<EditText>(field).text.toString() == description }
    }

    /** The position of the list's row that shows the text, or -1. */
    fun position(list: RecyclerView, text: String): Int {
        for (i in 0 until (list.adapter?.itemCount ?: 0)) {
            if (textsOf(Ui.row(list, i)).contains(text)) return i
        }
        return -1
    }

    /** The texts of all the rows of the list. */
    fun rowTexts(list: RecyclerView): List<String> = (0 until (list.adapter?.itemCount ?: 0)).flatMap { textsOf(Ui.row(list, it)) }

    /** The texts the view and the views in it show. */
    fun textsOf(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The time passing: the patient's clinical tokens expire (the stand-in backend's clock). */
    fun expireClinicalToken(email: String) = standIn("/stand-in/clinical_tokens/expire", "{\"email\":\"$email\"}")

    /** A call to the stand-in backend's own paths, where it plays the people and time outside the app. */
    fun standIn(path: String, json: String) {
        val connection = URL(System.getProperty("patient.api.url") + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(json.toByteArray()) }
        check(connection.responseCode == 200) { "$path answered ${connection.responseCode}" }
        connection.disconnect()
    }
}
