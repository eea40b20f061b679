package com.dalredex.patient

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dalredex.patient.ui.auth.signin.SigninActivity
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.welcome.WelcomeActivity
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Drives the app as its user would, under Robolectric: starts it from the launcher, follows the screens
 * it starts, taps and types, and waits for the stand-in backend's replies by idling the main looper.
 */
object Ui {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Idles the main looper until the condition holds: the backend answers on other threads. */
    fun waitUntil(what: String, seconds: Long = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Waits until the app starts the screen and returns the app's intent for it (the screen is not made). */
    fun started(type: Class<*>, seconds: Long = 10): Intent {
        var intent: Intent? = null
        waitUntil("${type.simpleName} to start", seconds) {
            var started = shadowOf(app).nextStartedActivity
            while (started != null && started.component?.className != type.name) started = shadowOf(app).nextStartedActivity
            intent = started
            started != null
        }
        return intent!!
    }

    /** Waits until the app starts the screen, then creates it from the app's own intent. */
    fun <T : Activity> next(type: Class<T>, seconds: Long = 10): T =
        Robolectric.buildActivity(type, started(type, seconds)).setup().get()

    /** Hands the result a finished screen set back to the screen that started it for a result, as Android does. */
    fun returnResult(from: Activity, to: Activity) {
        waitUntil("${from.javaClass.simpleName} to finish") { from.isFinishing }
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    inline fun <reified T : Activity> next(seconds: Long = 10): T = next(T::class.java, seconds)

    fun tap(view: View) {
        if (!view.isShown) throw AssertionError("${if (view.id > 0) view.resources.getResourceEntryName(view.id) else view} is not shown")
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun tap(activity: Activity, id: Int) = tap(activity.findViewById<View>(id))

    /** The row of a list at the position, after laying the list out as the screen would. */
    fun row(list: RecyclerView, position: Int): View {
        val spec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
        list.measure(spec, spec)
        list.layout(0, 0, 2000, 2000)
        return list.layoutManager!!.findViewByPosition(position) ?: throw AssertionError("no row $position in the list")
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** Every text the screen holds (shown or not, snack bars included), the latest dialog's and toast. */
    fun texts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(activity.window.decorView)
        val dialog: Dialog? = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) dialog.window?.decorView?.let { collect(it) }
        ShadowToast.getTextOfLatestToast()?.let { texts += it }
        return texts
    }

    /** Waits until the screen shows the text (or a text that contains it). */
    fun waitForText(activity: Activity, text: String, seconds: Long = 10) = try {
        waitUntil("\"$text\" on ${activity.javaClass.simpleName}", seconds) { texts(activity).any { it.contains(text) } }
    } catch (e: AssertionError) {
        throw AssertionError("${e.message}; it shows ${texts(activity)}")
    }

    /** Starts the app from the launcher and returns the screen it settles on. */
    fun launch(): Activity = AppStart.launch()

    /** Signs in through the app's own screens: launcher, welcome, sign in; returns the home screen. */
    fun signIn(email: String = "jane.doe@example.com", password: String = "Patient123"): HomeActivity {
        val welcome = launch() as WelcomeActivity
        tap(welcome, R.id.tvWcAccountLogin)
        val signin = next<SigninActivity>()
        type(signin, R.id.etLoginEmail, email)
        type(signin, R.id.etLoginPassword, password)
        tap(signin, R.id.btnLogin)
        return next()
    }

    /** What the backend has sent by SMS or e-mail to the address (its stand-in outbox), oldest first. */
    fun outbox(to: String): JsonArray = JsonParser.parseString(
        URL(System.getProperty("patient.api.url") + "/stand-in/outbox?to=" + java.net.URLEncoder.encode(to, "UTF-8")).readText()
    ).asJsonArray

    /** The code (OTP or reset token) of the latest message to the address. */
    fun latestCode(to: String): String = outbox(to).last().asJsonObject["code"].asString

    /** Taps a tab of the screen's bottom navigation (0 home, 1 sessions, 2 inbox, 3 notifications, 4 profile). */
    fun tab(activity: Activity, position: Int) =
        tap(((activity.findViewById<ViewGroup>(R.id.bottomNavigationTab)).getChildAt(0) as ViewGroup).getChildAt(position))

    const val PASSWORD = "Passw0rd1"

    /**
     * A new patient with a verified phone, made through the backend's own sign-up and OTP endpoints;
     * returns its email (its password is [PASSWORD], its phone [phoneOf] the email).
     */
    fun newPatient(): String {
        val n = System.nanoTime().toString().takeLast(8)
        val email = "patient$n@example.com"
        val body = okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
            .addFormDataPart("user[email]", email).addFormDataPart("user[password]", PASSWORD)
            .addFormDataPart("user[first_name]", "Pat").addFormDataPart("user[last_name]", "Ient$n")
            .addFormDataPart("user[phone]", phoneOf(email)).addFormDataPart("user[gender]", "female")
            .addFormDataPart("profile[date_of_birth]", "1990-01-15T00:00:00.000Z").build()
        val user = call("POST", "/api/priory/users/sign_up", body, null)["data"].asJsonObject["user"].asJsonObject
        val otp = com.google.gson.JsonObject().apply {
            addProperty("phone", phoneOf(email)); addProperty("otp", latestCode(phoneOf(email)))
        }
        call("POST", "/api/priory/users/verify_otp", otp.toString().toRequestBody(JSON), user["auth_token"].asString)
        return email
    }

    fun phoneOf(email: String) = "+4477" + email.filter { it.isDigit() }.padStart(8, '0')

    private val JSON = "application/json".toMediaType()

    /** A call to the backend as another client would make it (not the app under test). */
    fun call(method: String, path: String, body: okhttp3.RequestBody?, token: String?): com.google.gson.JsonObject {
        val request = okhttp3.Request.Builder().url(System.getProperty("patient.api.url") + path).method(method, body)
        if (token != null) request.header("auth_token", token)
        okhttp3.OkHttpClient().newCall(request.build()).execute().use {
            return JsonParser.parseString(it.body!!.string()).asJsonObject
        }
    }
}
