/*
 * Walks a patient through a pre-call device check for an appointment: camera preview, then a live
 * microphone level meter, then a speaker test sound, before opening the incoming-call screen.
 * Video appointments start at the camera step; "phone_call" appointments go straight to the
 * microphone step. Each step first checks its runtime permission. A denial shows a dialog that
 * either asks again or sends the user to the app's system settings. The flags isShowPermission and
 * isAudioScreen carry across pause and resume, so onResume knows whether to re-check a permission
 * and which one.
 */
package com.dalredex.patient.ui.call.callpermissionsetup

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.charToast
import com.dalredex.patient.commons.extensions.checkRequiredPermission
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.requestRequiredPermission
import com.dalredex.patient.commons.extensions.resToast
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.commons.helper.ProgressDrawable
import com.dalredex.patient.commons.helper.SoundMeter
import com.dalredex.patient.ui.appointment.model.Appointment
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.call.incomingcall.IncomingCallActivity
import kotlinx.android.synthetic.main.activity_call_permission.*
import kotlinx.android.synthetic.main.dialog_cancel_appointment.view.*
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt

class CallPermissionSetupActivity : BaseActivity() {

    /**
     * Must be set from the launching intent, because onResume reads it without a check.
     */
    private lateinit var appointment: Appointment
    /**
     * Provides the amplitude read by the polling timer; started by micTest and stopped on pause or
     * when leaving the microphone step.
     */
    var soundMeter: SoundMeter = SoundMeter();
    /**
     * True while the level meter is polling; it blocks a second start and decides whether onPause
     * restores isShowPermission.
     */
    private var isMicTestInitiated: Boolean = false;
    private var mediaPlayer: MediaPlayer = MediaPlayer()
    private var micTimer: Timer? = null

    /**
     * Cleared before each permission request so the resume after the system permission dialog does
     * not request again in a loop. It is set again before opening app settings so returning from
     * there re-checks.
     */
    private var isShowPermission: Boolean = true;
    /**
     * Records that the flow has reached the microphone step, so a resumed video call re-checks
     * audio rather than camera.
     */
    private var isAudioScreen: Boolean = false;

    companion object {
        const val REQUEST_CAMERA_PERM = 8455
        const val REQUEST_AUDIO_PERM = 8456

        /**
         * Builds the launch intent carrying the appointment under the same key that onCreate
         * reads.
         */
        fun newIntent(context: Context, appointment: Appointment): Intent {
            val intent = Intent(context, CallPermissionSetupActivity::class.java)
            intent.putExtra("KEY_APPOINTMENT", appointment)
            intent.putExtra("KEY_BACK_ENABLE", true)
            return intent
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_call_permission

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra("KEY_APPOINTMENT"))
            appointment = intent.extras?.get("KEY_APPOINTMENT") as Appointment
        tvCancel.gone()
        tvTitle.gone()
        statusBarColor(this, Color.WHITE)
        handleClickEvent()
    }

    override fun onResume() {
        super.onResume()
        // Phone calls skip the camera step and run the microphone step on every resume.
        if (appointment.appointmentType == "phone_call")
            loadMicrophone()
        else if (isShowPermission) {
            if (isAudioScreen)
                checkAudioPermission()
            else
                checkCameraPermission()
        }
    }

    override fun onPause() {
        super.onPause()
        if (mediaPlayer.isPlaying)
            mediaPlayer.stop()
        soundMeter.stop()
        // A video call's resume runs the microphone step again only when isShowPermission is set.
        if (isMicTestInitiated) isShowPermission = true
        isMicTestInitiated = false
    }

    override fun onDestroy() {
        micTimer?.cancel()
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Starts the preview at once if CAMERA is granted; otherwise the answer arrives in
     * onRequestPermissionsResult.
     */
    private fun checkCameraPermission() {
        isShowPermission = false
        if (!checkRequiredPermission(this, Manifest.permission.CAMERA))
            requestRequiredPermission(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERM)
        else
            initCamera()
    }

    private fun checkAudioPermission() {
        isAudioScreen = true
        isShowPermission = false
        if (!checkRequiredPermission(this, Manifest.permission.RECORD_AUDIO))
            requestRequiredPermission(
                this,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                REQUEST_AUDIO_PERM
            )
        else {
            micTest()
        }
    }

    /**
     * Reuses the cancel-appointment dialog layout for permission prompts. isDeniedTemp true means
     * the system will still show its request dialog, so Yes simply asks again. False means it will
     * not, so Yes opens this app's details page in system settings. No always shows a toast and
     * closes the screen.
     */
    private fun showPermissionDialog(isDeniedTemp: Boolean, isAudio: Boolean) {
        val alertLayout = View.inflate(this, R.layout.dialog_cancel_appointment, null)
        val mBuilder = AlertDialog.Builder(this, R.style.AlertDialogTheme).create();
        mBuilder.setView(alertLayout)
        alertLayout.cancelAppointHeader.text =
            if (isAudio) string_(this, R.string.text_audio_permission) else string_(
                this,
                R.string.text_camera_permission
            )
        alertLayout.cancelAppointInfo.text = if (isAudio) {
            if (isDeniedTemp) string_(this, R.string.text_audio_deny) else string_(
                this,
                R.string.text_audio_settings
            )
        } else {
            if (isDeniedTemp) string_(this, R.string.text_camera_deny) else string_(
                this,
                R.string.text_camera_settings
            )
        }
        alertLayout.cancelAppointNo.setOnClickListener {
            mBuilder.dismiss()
            resToast(this, R.string.text_permission_denied)
            finish()
        }
        alertLayout.cancelAppointYes.setOnClickListener {
            if (isDeniedTemp) if (isAudio) checkAudioPermission() else checkCameraPermission()
            else {
                isShowPermission = true
                val myAppSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                myAppSettings.data = Uri.fromParts("package", packageName, null)
                startActivityForResult(myAppSettings, 7)
            }
            mBuilder.dismiss()
        }
        mBuilder.show();
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the first result is read, because each request asks for a single permission. An
            // empty result array counts as a denial.
            REQUEST_CAMERA_PERM -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                initCamera()
            else
                showPermissionDialog(
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.CAMERA
                    ), false
                )
            REQUEST_AUDIO_PERM -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                micTest()
            else
                showPermissionDialog(
                    ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.RECORD_AUDIO
                    ), true
                )
        }
    }

    private fun handleClickEvent() {
        // Moves from the camera step to the microphone step, which also requests RECORD_AUDIO.
        btnCamContinue.setOnClickListener { loadMicrophone() }

        // Hides the other steps and shows the speaker step; the level meter keeps running until a
        // speaker button stops it.
        btnContinueMicrophone.setOnClickListener {
            linMicrophoneLayout.gone()
            linCameraLayout.gone()
            linSpeakerLayout.visible()
        }

        btnTestSpeakerNow.setOnClickListener {
            if (isMicTestInitiated)
                soundMeter.stop()
            // A tap while the sound is still playing does nothing. Otherwise the old player is
            // released and a new one is created for the bundled test sound, so each test starts
            // from the beginning.
            if (!mediaPlayer.isPlaying) {
                mediaPlayer.release()
                mediaPlayer = MediaPlayer.create(this, R.raw.mpthreetest);
                mediaPlayer.start()
            }
        }

        // Stops the meter before leaving, then replaces this screen with the incoming-call screen
        // for the same appointment.
        btnContinue.setOnClickListener {
            if (isMicTestInitiated)
                soundMeter.stop()
            startActivity(IncomingCallActivity.newIntent(this, appointment))
            finish()
        }
    }

    /**
     * Guards against starting the meter and timer twice, for example when a permission grant and a
     * resume both lead here.
     */
    private fun micTest() {
        if (!isMicTestInitiated) {
            soundMeter.start()
            initMicrophone()
        } else
            charToast(this, "Mic test is already initiated")
    }

    private fun loadMicrophone() {
        // Builds the custom dial drawable for the level bar each time the microphone step is
        // shown.
        val progress_color = Color.parseColor("#d0d0da")
        val dial_color = Color.parseColor("#018ce7")
        val drawable = ProgressDrawable(dial_color, progress_color)
        progress.progressDrawable = drawable
        linMicrophoneLayout.visible()
        linCameraLayout.gone()
        linSpeakerLayout.gone()

        checkAudioPermission()
    }

    private fun initMicrophone() {
        isMicTestInitiated = true
        try {
            val timer = Timer()
            // Any earlier timer is cancelled so only one polling task updates the bar.
            micTimer?.cancel()
            micTimer = timer
            // Polls the microphone level every 100 ms and shows it on the progress bar
            timer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    var soundDB = soundMeter.amplitude
                    // Scales the raw amplitude so a full-scale reading of 32767 gives 150. After
                    // rounding and multiplying by 10, that becomes progress 1500.
                    soundDB = soundDB * 150 / 32767
                    // The animated setProgress(int, boolean) overload exists only from API 24, so
                    // older devices get no level updates.
                    if (Build.VERSION.SDK_INT >= 24)
                        progress.setProgress((soundDB.toDouble().roundToInt()) * 10, true)
                }
            }, 0, 100)
        } catch (e: Exception) {
        }
    }

    override fun handleInternetAccess(isInternetConnected: Boolean) {

    }

    private fun initCamera() {
        // Getting the camera provider is asynchronous; the listener runs on the main executor once
        // it is ready.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(Runnable {
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()
            cameraContainerIncoming.visible()
            val preview: Preview = Preview.Builder().build()
            preview.setSurfaceProvider(cameraContainerIncoming.getSurfaceProvider())
            var cameraSelector: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
            try {
                // Unbinding first clears any earlier binding, so repeated calls after re-granting
                // do not stack use cases. Binding to this activity's lifecycle lets CameraX start
                // and stop the preview with the screen.
                cameraProvider.unbindAll()
                cameraProvider.bindToLifecycle(this@CallPermissionSetupActivity, cameraSelector, preview)
            } catch (e: Exception) {
                e.printStackTrace()
                charToast(this@CallPermissionSetupActivity, "Unable to open the front camera")
            }
        }, ContextCompat.getMainExecutor(this@CallPermissionSetupActivity))
    }
}
