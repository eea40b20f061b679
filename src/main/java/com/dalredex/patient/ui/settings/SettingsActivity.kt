/*
 * Runs the settings screen, where a signed-in user edits notification channels, four daily
 * reminder times, location service and a pattern lock. mPresenter.showSettings loads the saved
 * values, which come back through setSettingAttributes into the def fields. Each checkbox is
 * driven by its own PublishSubject, which onSettingAttributeChange feeds. User clicks toggle those
 * fields and send the full set back through the presenter, along with an analytics Bundle.
 * Pattern-lock state lives in isSecurityToggle and isDeviceIsNotLocked, which the initPatternSetup
 * getter sets, row clicks read, and onActivityResult updates.
 */
package com.dalredex.patient.ui.settings

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dalredex.patient.AppApplication
import com.dalredex.patient.BuildConfig
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.changeTo12HrFormat
import com.dalredex.patient.commons.extensions.getServerDateFromTime
import com.dalredex.patient.commons.extensions.getTimeFromServerDate
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.underlineText
import com.dalredex.patient.ui.analytics.Analytics
import com.dalredex.patient.ui.auth.patternsecurity.PatternSecurityHelper
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.helper.AccountUtil
import com.dalredex.patient.ui.helper.LocationHelper
import com.dalredex.patient.ui.settings.model.SettingResponse
import com.dalredex.patient.ui.settings.model.ShowNotificationSettingResponse
import com.dalredex.patient.ui.settings.model.ShowTimeSettingResponse
import io.reactivex.rxkotlin.addTo
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlinx.android.synthetic.main.activity_settings.*
import java.text.DecimalFormat
import java.util.Calendar
import javax.inject.Inject

/**
 * The activity serves as the presenter's View and as the single click handler for the checkboxes,
 * time labels, retry button and default-time button.
 */
class SettingsActivity : BaseActivity(), SettingsPresenter.View, View.OnClickListener {
  /**
   * These seven flags are the local copy of the notification settings. onClick flips them, and
   * setNotificationSettingAttributes overwrites them from the server.
   */
  private var defTextMessage = false
  private var defEmail = false
  private var defPhone = false
  private var defPushNotification = false
  private var defMedicationReminder = false
  private var defPostBox = false
  private var defThirdParty = false

  /**
   * Each subject is assigned in mapObservables. Calling onSettingAttributeChange before that
   * throws UninitializedPropertyAccessException.
   */
  private lateinit var textMessageObserver: Subject<Boolean>
  private lateinit var emailObserver: Subject<Boolean>
  private lateinit var phoneObserver: Subject<Boolean>
  private lateinit var pushNotificationObserver: Subject<Boolean>
  private lateinit var medicationReminderObserver: Subject<Boolean>
  private lateinit var postBoxObserver: Subject<Boolean>
  private lateinit var thirdPartyObserver: Subject<Boolean>

  private var timePicker: TimePickerDialog? = null

  private lateinit var locationHelper: LocationHelper

  /**
   * Holds whether location was on when the activity was created or last paused. initLocation
   * compares it with the current state on resume.
   */
  private var isPreviouslyLocationOn = false
  /**
   * isSecurityToggle is true while the pattern lock counts as active. isDeviceIsNotLocked is true
   * only when pattern security support is missing, and it picks which snackbar text a disabled row
   * shows.
   */
  private var isSecurityToggle = false
  private var isDeviceIsNotLocked = false
  private lateinit var patternHelper: PatternSecurityHelper

  /**
   * The four times are kept as 24-hour "HH:mm" strings. selectTime builds them with decimalFormat,
   * for example hour 9 and minute 5 give "09:05".
   */
  private var defMorningTime = "00:00"
  
  private var defNoonTime = "00:00"
  private var defEveningTime = "00:00"
  private var defNightTime = "00:00"

  private var mAnalytics: Analytics? = null
  private var decimalFormat = DecimalFormat("00")

  @Inject
  lateinit var mPresenter: SettingsPresenter

  /**
   * These hold the server-format form of each time. selectTime recomputes all four at once, so
   * every setTimeSetting call carries all four periods.
   */
  private var defMorningDate = ""
  private var defNoonDate = ""
  private var defEveningDate = ""
  private var defNightDate = ""
  override val context: Context
    get() = this

  override fun handleInternetAccess(isInternetConnected: Boolean) {
    showNoInternetView(!isInternetConnected)
  }

  /**
   * The order matters here. Injection and injectView must run before mPresenter is used, and
   * mapObservables must run before showSettings, because the response fills the checkboxes through
   * the subjects.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    (application as AppApplication).component.inject(this)
    mPresenter.injectView(this)
    this.tvTitle.gone()
    statusBarColor(Color.WHITE)
    // medication reminders are hidden outside production builds
    if (BuildConfig.FLAVOR != "production") {
      rlMedicineReminder.gone()
      viewMedicationReminder.gone()
      llReminderTimes.gone()
      viewReminderTimes.gone()
    }
    mAnalytics = Analytics(this)
    locationHelper = LocationHelper(this)
    patternHelper = PatternSecurityHelper(this)
    handleListener()
    assignClickListener()
    mapObservables()

    val content = string_(R.string.text_btn_set_default)
    btnDefaultTimePreference.text = content.underlineText(0, content.length)

    btnDefaultTimePreference.setOnClickListener(this)
    mPresenter.showSettings()
    // This takes the starting baseline for the location analytics check in initLocation.
    isPreviouslyLocationOn = locationHelper.checkLocationServiceIsOnOrOff(this)
    // Reading this property runs its getter once, which sets up the pattern-lock state and the
    // row's click listener.
    initPatternSetup
  }

  /**
   * This is a Unit property whose getter exists only for its side effects, so every read repeats
   * the setup. When useremail is null the state fields keep their defaults, but the click listener
   * is still attached.
   */
  private val initPatternSetup: Unit
    get(){
      mPresenter.userHolder.useremail?.let {
        if (patternHelper.hasPatternSecuritySupport()) {
          // AccountUtil reports "show_pattern" for an account with a lock already set up and
          // "setup_pattern" for one that can set one up. Any other value disables the checkbox.
          when(AccountUtil.needShowPatternOrSetup(this@SettingsActivity, it)){
            "show_pattern" -> {
              chkSecurity.isChecked = true
              chkSecurity.isEnabled = true
              isDeviceIsNotLocked = false
              isSecurityToggle = true
            }
            "setup_pattern" -> {
              chkSecurity.isChecked = false
              chkSecurity.isEnabled = true
              isDeviceIsNotLocked = false
              isSecurityToggle = false
            }
            else -> {
              chkSecurity.isEnabled = false
              isDeviceIsNotLocked = false
              isSecurityToggle = false
            }
          }
        } else {
          chkSecurity.isEnabled = false
          isDeviceIsNotLocked = true
          isSecurityToggle = false
        }
      }

      // Tapping the row either turns an active lock off or starts pattern setup. When the checkbox
      // is disabled, it only explains why with a snackbar.
      rlSystemSecurity.setOnClickListener(object :View.OnClickListener{
        override fun onClick(p0: View?) {
          if(isSecurityToggle){
            if (patternHelper.hasPatternSecuritySupport()) {
              // Only the "show_pattern" status turns the lock off. It stores "init" as the pattern
              // state, clears the account's user data flag and logs analytics. Any other status
              // leaves the state as it is.
              when(AccountUtil.needShowPatternOrSetup(this@SettingsActivity,
                mPresenter.userHolder.useremail!!)){

                "show_pattern" -> {
                  isSecurityToggle = false
                  chkSecurity.isChecked = false
                  PatternSecurityHelper.setPatternSecurity(this@SettingsActivity,
                    mPresenter.userHolder.useremail!!, "init")

                  AccountUtil.setUserData(this@SettingsActivity, mPresenter.userHolder.useremail!!, false)
                  captureAnalyticsForDisabledSecurity()
                }
              }
            }
          }else{
            if(chkSecurity.isEnabled){
              // This launches the pattern UI. Its outcome comes back through onActivityResult,
              // which updates the checkbox and the toggle.
              patternHelper.showPatternUi(this@SettingsActivity,mPresenter.userHolder.useremail!!,
                true, "from_settings")

            }else{
              if(isDeviceIsNotLocked){
                 llSettings.setSnackBar(this@SettingsActivity.string_(R.string.
                   error_device_lock_not_setuped))
              }else{
                llSettings.setSnackBar(this@SettingsActivity.string_(R.string.
                error_already_setuped_for_other))
              }
            }

          }
        }
      })
    }

  override fun onPause() {
    super.onPause()
    // Refreshing the baseline on pause means that turning location on while away from the screen
    // is detected in onResume.
    isPreviouslyLocationOn = locationHelper.checkLocationServiceIsOnOrOff(this)
  }

  override fun onResume() {
    super.onResume()
    initLocation()
  }

  override fun onDestroy() {
    super.onDestroy()
    mPresenter.safeDispose()
  }

  /**
   * On request 101 with RESULT_OK, the lock is marked enabled and stored. On request 102, the
   * checkbox follows the stored pattern state: "enabled" checks it, "init" unchecks it only on
   * cancel, and any other state changes nothing.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
      if(requestCode == 101){
        if(resultCode == Activity.RESULT_OK){
          chkSecurity.isChecked = true
          isSecurityToggle = true
          PatternSecurityHelper.setPatternSecurity(this,mPresenter.userHolder.useremail!!,
            "enabled")
          AccountUtil.setUserData(this@SettingsActivity, mPresenter.userHolder.useremail!!, true)
        }
      }else if(requestCode == 102){
      if(resultCode == Activity.RESULT_OK){
        if(patternHelper.getPatternSecurity(this)==
          "enabled"){
          isSecurityToggle = true
          chkSecurity.isChecked = true
        }
      }else if(resultCode == Activity.RESULT_CANCELED){
        if(patternHelper.getPatternSecurity(this)==
          "enabled"){
          isSecurityToggle = true
          chkSecurity.isChecked = true
        }else if(patternHelper.getPatternSecurity(this)==
          "init"){
          isSecurityToggle = false
          chkSecurity.isChecked = false
        }
      }
    }
  }

  /**
   * Every subscription is added to mPresenter.disposables, so these UI bindings share the
   * presenter's disposal.
   */
  private fun mapObservables() {
    textMessageObserver = PublishSubject.create()
    textMessageObserver.subscribe { chkTextMessage.isChecked = it }.addTo(mPresenter.disposables)
    emailObserver = PublishSubject.create()
    emailObserver.subscribe { chkEmail.isChecked = it }.addTo(mPresenter.disposables)
    phoneObserver = PublishSubject.create()
    phoneObserver.subscribe { chkPhone.isChecked = it }.addTo(mPresenter.disposables)
    pushNotificationObserver = PublishSubject.create()
    pushNotificationObserver.subscribe { chkPushNotification.isChecked = it }
        .addTo(mPresenter.disposables)
    medicationReminderObserver = PublishSubject.create()
    medicationReminderObserver.subscribe { chkMedicationReminder.isChecked = it }
        .addTo(mPresenter.disposables)
    postBoxObserver = PublishSubject.create()
    postBoxObserver.subscribe { chkPostBox.isChecked = it }.addTo(mPresenter.disposables)
    thirdPartyObserver = PublishSubject.create()
    thirdPartyObserver.subscribe { chkThirdParty.isChecked = it }.addTo(mPresenter.disposables)
  }

  /**
   * This pushes the seven def flags into the checkboxes, so that they show the values last
   * received from the server.
   */
  private fun onSettingAttributeChange() {
    textMessageObserver.onNext(defTextMessage)
    emailObserver.onNext(defEmail)
    phoneObserver.onNext(defPhone)
    pushNotificationObserver.onNext(defPushNotification)
    medicationReminderObserver.onNext(defMedicationReminder)
    postBoxObserver.onNext(defPostBox)
    thirdPartyObserver.onNext(defThirdParty)
  }

  /**
   * btnDefaultTimePreference is registered separately in onCreate. onClick can reach its else
   * branch only from the seven checkboxes registered here.
   */
  private fun assignClickListener() {
    chkTextMessage.setOnClickListener(this)
    chkEmail.setOnClickListener(this)
    chkPhone.setOnClickListener(this)
    chkPushNotification.setOnClickListener(this)
    chkMedicationReminder.setOnClickListener(this)
    chkPostBox.setOnClickListener(this)
    chkThirdParty.setOnClickListener(this)
    btnRetry.setOnClickListener(this)
    txtMorningTime.setOnClickListener(this)
    txtNoonTime.setOnClickListener(this)
    txtEveningTime.setOnClickListener(this)
    txtNightTime.setOnClickListener(this)
  }

  /**
   * Each flag in the response must be non-null, because the !! throws on a missing value before
   * any checkbox is updated.
   */
  override fun setNotificationSettingAttributes(notificationSettingResponse: ShowNotificationSettingResponse) {
    defTextMessage = notificationSettingResponse.isNotifyBySms!!
    defEmail = notificationSettingResponse.isNotifyByEmail!!
    defPhone = notificationSettingResponse.isNotifyByPhone!!
    defPushNotification = notificationSettingResponse.isNotifyByPushNotification!!
    defMedicationReminder = notificationSettingResponse.isNotifyByMedicationReminder!!
    defPostBox = notificationSettingResponse.isNotifyByPostbox!!
    defThirdParty = notificationSettingResponse.isNotifyByThirdParty!!
    onSettingAttributeChange()
  }

  /**
   * A null period in the response keeps its previous stored time and label. Each present value is
   * converted to "HH:mm" and then shown in 12-hour form.
   */
  override fun setTimeSettingAttributes(timeSettingResponse: ShowTimeSettingResponse) {
    timeSettingResponse.morningTime?.let {
      defMorningTime = it.getTimeFromServerDate()
      txtMorningTime.text = defMorningTime.changeTo12HrFormat()
    }
    timeSettingResponse.noonTime?.let {
      defNoonTime = it.getTimeFromServerDate()
      txtNoonTime.text = defNoonTime.changeTo12HrFormat()
    }
    timeSettingResponse.eveningTime?.let {
      defEveningTime = it.getTimeFromServerDate()
      txtEveningTime.text = defEveningTime.changeTo12HrFormat()
    }
    timeSettingResponse.nightTime?.let {
      defNightTime = it.getTimeFromServerDate()
      txtNightTime.text = defNightTime.changeTo12HrFormat()
    }
  }

  private fun formatToTwoDecimal(twoDecimal : Int) : String{
     return decimalFormat.format(twoDecimal)
  }

  /**
   * The dialog opens at the current clock time, not at the period's stored time, and uses the
   * 12-hour view. The time argument picks which period the chosen time replaces.
   */
  private fun selectTime(time: Int) {
    val calendar = Calendar.getInstance()
    val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
    val minute = calendar.get(Calendar.MINUTE)
      // i is the chosen hour (0-23) and i1 is the minute. Both are zero-padded before being
      // stored.
      timePicker = TimePickerDialog(this,R.style.DialogTheme, TimePickerDialog.OnTimeSetListener { view, i, i1 ->
        val bundle = Bundle()
        when (time) {
          MORNING_TIME -> {
             defMorningTime = "${formatToTwoDecimal(i)}:${formatToTwoDecimal(i1)}"
            bundle.putString("period", "morning")
            bundle.putString("time", defMorningTime.changeTo12HrFormat())
          }
          NOON_TIME -> {
             defNoonTime = "${formatToTwoDecimal(i)}:${formatToTwoDecimal(i1)}"
            bundle.putString("period", "noon")
            bundle.putString("time", defNoonTime.changeTo12HrFormat())
          }
          EVENING_TIME -> {
             defEveningTime = "${formatToTwoDecimal(i)}:${formatToTwoDecimal(i1)}"
            bundle.putString("period", "evening")
            bundle.putString("time", defEveningTime.changeTo12HrFormat())
          }
          NIGHT_TIME -> {
             defNightTime = "${formatToTwoDecimal(i)}:${formatToTwoDecimal(i1)}"
            bundle.putString("period", "night")
            bundle.putString("time", defNightTime.changeTo12HrFormat())
          }
        }
         // Converting all four periods, not only the edited one, lets the presenter receive a
         // complete set every time.
         defMorningDate = defMorningTime.getServerDateFromTime()
         defNoonDate = defNoonTime.getServerDateFromTime()
         defEveningDate = defEveningTime.getServerDateFromTime()
         defNightDate = defNightTime.getServerDateFromTime()
        mPresenter.setTimeSetting(defMorningDate, defNoonDate, defEveningDate,
            defNightDate, bundle)
      }, hourOfDay, minute, false)
      timePicker!!.show()
  }

  /**
   * The first when toggles the clicked checkbox's flag and records its new value as "yes" or "no"
   * for analytics. The second when decides what to send.
   */
  override fun onClick(v: View?) {
    if (v != null) {
      val bundle = Bundle()
      when (v) {
        chkTextMessage -> {
          // The flag is flipped rather than read from the checkbox. It stays aligned with the
          // checkbox because both start from the same server value and change on the same click.
          defTextMessage = !defTextMessage
          bundle.putString("is_text_message_enabled", if (defTextMessage) "yes" else "no")
        }
        chkEmail -> {
          defEmail = !defEmail
          bundle.putString("is_email_enabled", if (defEmail) "yes" else "no")
        }
        chkPhone -> {
          defPhone = !defPhone
          bundle.putString("is_phone_enabled", if (defPhone) "yes" else "no")
        }
        chkPushNotification -> {
          defPushNotification = !defPushNotification
          bundle.putString("is_push_notification_enabled", if (defPushNotification) "yes" else "no")
        }
        chkMedicationReminder -> {
          defMedicationReminder = !defMedicationReminder
          bundle.putString("is_medication_reminder_enabled", if (defMedicationReminder) "yes" else "no")
        }
        chkPostBox -> {
          defPostBox = !defPostBox
          bundle.putString("is_post_box_enabled", if (defPostBox) "yes" else "no")
        }
        chkThirdParty -> {
          defThirdParty = !defThirdParty
          bundle.putString("is_third_party_enabled", if (defThirdParty) "yes" else "no")
        }
      }
      when (v) {
        txtMorningTime -> {
          selectTime(MORNING_TIME)
        }
        txtNoonTime -> {
          selectTime(NOON_TIME)
        }
        txtEveningTime -> {
          selectTime(EVENING_TIME)
        }
        txtNightTime -> {
          selectTime(NIGHT_TIME)
        }
        // This sends the stored date strings with no analytics bundle and a trailing true
        // argument. It does not open a time picker.
        btnDefaultTimePreference -> {
          mPresenter.setTimeSetting(defMorningDate, defNoonDate,
              defEveningDate, defNightDate, null, true)
        }
        btnRetry -> mPresenter.showSettings()
        else -> {
          // Any one toggle resends all seven flags, so the server always receives the complete
          // notification configuration.
          mPresenter.setNotificationSetting(defTextMessage, defEmail, defPhone,
              defPushNotification, defMedicationReminder, defPostBox, defThirdParty, bundle)
        }
      }
    }
  }

  override fun showLoadingIndicator(isShow: Boolean) {
    progress.visibility = if (isShow) View.VISIBLE else View.GONE
  }

  override fun displayMessage(message: String) {
    llSettings.setSnackBar(message)
  }

  /**
   * This splits the combined settings response into its notification part and its time part.
   */
  override fun setSettingAttributes(settingResponse: SettingResponse) {
    setNotificationSettingAttributes(settingResponse.showNotificationSettingResponse)
    setTimeSettingAttributes(settingResponse.showTimeSettingResponse)
  }

  override fun internetNotAvailable() {
    displayMessage(string_(R.string.error_network))
    showNoInternetView(true)
  }

  /**
   * Passing true swaps the whole settings layout for the offline view, and passing false restores
   * it. handleInternetAccess passes the inverse of connectivity.
   */
  override fun showNoInternetView(visibility: Boolean) {
    llParent.visibility = if (visibility) View.GONE else View.VISIBLE
    llInternetView.visibility = if (visibility) View.VISIBLE else View.GONE
  }

  override fun internalServer() {
    displayMessage(string_(R.string.error_internal_server))
  }

  private fun handleListener() {
    tvDeleteAccount.setOnClickListener {
      startActivity(AccountDeletionActivity.newIntent(this))
    }

    // Without fine location permission, a tap asks for it first. onRequestPermissionsResult then
    // continues to showDialogForLocation.
    rlLocationService.setOnClickListener {
      if (hasRequiredPermissionForLocation()) {
        showDialogForLocation()
      } else {
        requestLocationPermission()
      }
    }
  }

  @SuppressLint("MissingPermission")
  private fun showDialogForLocation() {
    // The call differs only in the extra message resource passed when the location checkbox is
    // currently checked.
    if (chkLocationSet.isChecked) {
      locationHelper.enableDisabledLocation(this, R.string.error_message_gps_network_disabled);
    } else {
      locationHelper.enableDisabledLocation(this);
    }
  }

  private fun hasRequiredPermissionForLocation(): Boolean {
    val result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
    return result == PackageManager.PERMISSION_GRANTED
  }

  private fun requestLocationPermission() {
    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
        REQUEST_ACCESS_FINE_LOCATION)
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    if (requestCode == REQUEST_ACCESS_FINE_LOCATION) {
      // Only the first result is checked, because requestLocationPermission asks for a single
      // permission.
      if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        //permission granted
        showDialogForLocation()
      }
    }
  }

  /**
   * The checkbox always reflects the live location service state on resume. Example: location is
   * off at pause, the user enables it elsewhere and returns, so the event is logged and the
   * baseline becomes true, which prevents a second log.
   */
  private fun initLocation() {
    chkLocationSet.isChecked = locationHelper.checkLocationServiceIsOnOrOff(this)
    if (!isPreviouslyLocationOn && chkLocationSet.isChecked) {
      captureAnalyticsForLocation()
      isPreviouslyLocationOn = true
    }
  }

  private fun captureAnalyticsForLocation() {
    val bundle = Bundle()
    bundle.putString("is_enabled", "yes")
    mAnalytics?.captureEvent("enable_location_from_settings", bundle)
  }

  private fun captureAnalyticsForDisabledSecurity() {
    val bundle = Bundle()
    bundle.putString("is_disabled", "yes")
    mAnalytics?.captureEvent("disabled_system_security_from_settings", bundle)
  }

  override fun captureAnalyticsForNotificationSettings(analyticsBundle: Bundle) {
    mAnalytics?.captureEvent("notification_settings", analyticsBundle)
  }

  override fun captureAnalyticsForDefaultTimeSettings() {
    val bundle = Bundle()
    bundle.putString("is_default", "yes")
    mAnalytics?.captureEvent("time_setting_set_default", bundle)
  }

  /**
   * A null bundle means nothing is logged.
   */
  override fun captureAnalyticsForTimeSettings(analyticsBundle: Bundle?) {
    analyticsBundle?.let {
      mAnalytics?.captureEvent("time_setting_period", analyticsBundle)
    }
  }

  /**
   * The MORNING_TIME through NIGHT_TIME constants are selectors passed to selectTime.
   * REQUEST_ACCESS_FINE_LOCATION matches the permission request with its result.
   */
  companion object {
    fun newIntent(context: Context): Intent {
      val intent = Intent(context, SettingsActivity::class.java)
      // This sets the "KEY_BACK_ENABLE" extra to true on every intent built for this screen.
      intent.putExtra("KEY_BACK_ENABLE", true)
      return intent
    }

    private const val MORNING_TIME = 0
    private const val NOON_TIME = 1
    private const val EVENING_TIME = 2
    private const val NIGHT_TIME = 3
    const val REQUEST_ACCESS_FINE_LOCATION = 1111

  }

  override fun getLayoutResId(): Int {
    return R.layout.activity_settings
  }
}
