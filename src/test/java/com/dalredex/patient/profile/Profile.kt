package com.dalredex.patient.profile

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.Ui
import com.dalredex.patient.ui.records.EditProfileActivity
import com.dalredex.patient.ui.records.RecordsActivity
import com.google.gson.JsonObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** What the profile tests share: reaching the profile hub, picking files, results between screens. */
object Profile {

    /** Signs a new patient in and opens the profile tab. */
    fun hub(): RecordsActivity {
        val home = Ui.signIn(Ui.newPatient(), Ui.PASSWORD)
        Ui.tab(home, 4)
        return Ui.next()
    }

    /** The hub's personal details entry: the edit profile screen. */
    fun editProfile(): EditProfileActivity {
        Ui.tap(hub(), R.id.rlPersonalDetails)
        return Ui.next()
    }

    /** The signed-in patient as the backend holds it (getUserProfile's data.patient). */
    fun onServer(): JsonObject {
        val holder = AppApplication.tokenHolder
        return Ui.call("GET", "/api/priory/patients/${holder.userid}", null, holder.token)["data"].asJsonObject["patient"].asJsonObject
    }

    /** A list the signed-in patient has on the backend (e.g. "/api/addresses"). */
    fun listOnServer(path: String) = Ui.call("GET", path, null, AppApplication.tokenHolder.token)["data"].asJsonArray

    /** Taps the view that shows the text, or the nearest of its parents that takes clicks (a list row). */
    fun tapText(activity: Activity, text: String) = tapText(activity.window.decorView, text)

    /** The same in the dialog shown last. */
    fun tapTextInDialog(text: String) = tapText(ShadowDialog.getLatestDialog().window!!.decorView, text)

    private fun tapText(root: View, text: String) {
        var found: View? = null
        fun find(view: View) {
            if (found == null && view is TextView && view.text.toString() == text && view.isShown) found = view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))
        }
        find(root)
        var view = found ?: throw AssertionError("\"$text\" is not shown")
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        Ui.tap(view)
    }

    /** The row of the list that shows the text. */
    fun rowWith(activity: Activity, listId: Int, text: String): View =
        rowOrNull(activity, listId, text) ?: throw AssertionError("no row shows \"$text\"")

    fun rowOrNull(activity: Activity, listId: Int, text: String): View? {
        val list = activity.findViewById<ViewGroup>(listId)
        fun has(view: View): Boolean = view is TextView && view.text.toString().contains(text) ||
            view is ViewGroup && (0 until view.childCount).any { has(view.getChildAt(it)) }
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { has(it) }
    }

    /** Swipes a row sideways by touch (to the right or the left) to show the actions beneath it. */
    fun swipe(row: View, toTheRight: Boolean) {
        val y = row.height / 2f
        val from = row.width / 2f
        val by = (if (toTheRight) 1 else -1) * row.width / 2f
        val start = SystemClock.uptimeMillis()
        fun send(action: Int, step: Int) {
            val event = MotionEvent.obtain(start, start + step * 16L, action, from + by * step / 5, y, 0)
            row.dispatchTouchEvent(event)
            event.recycle()
        }
        send(MotionEvent.ACTION_DOWN, 0)
        for (step in 1..5) send(MotionEvent.ACTION_MOVE, step)
        send(MotionEvent.ACTION_UP, 5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** Lets a second past, on the clock and on the app's main looper, so a throttled button takes a tap again. */
    fun aSecondLater() {
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
    }

    /** Chooses an item of the list dialog shown last (the picker's camera / gallery / file choice). */
    fun choose(item: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        val items = shadowOf(dialog).items.map { it.toString() }
        shadowOf(dialog).clickOnItem(items.indexOf(item).also { check(it >= 0) { "no \"$item\" in $items" } })
        Ui.waitUntil("the choice taken") { true }
    }

    /** Selects the item of the screen's drop-down, as a user picking it would. */
    fun select(activity: Activity, id: Int, item: String) {
        val spinner = activity.findViewById<Spinner>(id)
        val position = (0 until spinner.adapter.count).firstOrNull { spinner.adapter.getItem(it).toString() == item }
            ?: throw AssertionError("no \"$item\" in ${activity.resources.getResourceEntryName(id)}")
        spinner.setSelection(position)
        Ui.waitUntil("$item selected") { spinner.selectedItemPosition == position }
    }

    /** Taps a button of the dialog shown last (a confirmation). */
    fun tapInDialog(id: Int) = Ui.tap(ShadowDialog.getLatestDialog().findViewById<View>(id))

    fun allowFiles() = shadowOf(Ui.app).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
    )

    /** A picture file on the device, as the gallery or a file picker hands it back. */
    fun picture(name: String): Uri {
        val file = File(Ui.app.cacheDir, name)
        FileOutputStream(file).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    /** Answers the picker the screen started (gallery or file chooser) with the file, as the system would. */
    fun answerPicker(activity: Activity, file: Uri) {
        var request: Intent? = null
        Ui.waitUntil("a picker to start") {
            request = shadowOf(activity).nextStartedActivityForResult?.intent
            request != null && request!!.action == Intent.ACTION_CHOOSER
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(file))
    }

}
