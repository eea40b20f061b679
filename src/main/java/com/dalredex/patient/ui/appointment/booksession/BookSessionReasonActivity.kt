/*
 * Collects the reason for a session booking, an optional image or document attachment and the
 * required consent checkboxes, then moves on to the session booking screen. Picking starts in
 * ImagePickerHelper. Permission results resume the chosen pick action, and onActivityResult
 * receives camera, gallery, crop and document results. Camera and gallery images go through a crop
 * step before loadImage previews them, and gallery items from the photos provider are first copied
 * to a cache file on a background task. pickedFile and imageUri are the state these steps share,
 * and Continue saves pickedFile's path and the reason text into the booking data that userHolder
 * holds.
 */
package com.dalredex.patient.ui.appointment.booksession

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.TypedValue
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.Glide
import com.dalredex.patient.AppApplication
import com.dalredex.patient.R
import com.dalredex.patient.commons.PreferenceHolders.UserHolder
import com.dalredex.patient.commons.extensions.bitmapFromUri
import com.dalredex.patient.commons.extensions.getMimeType
import com.dalredex.patient.commons.extensions.getPath
import com.dalredex.patient.commons.extensions.gone
import com.dalredex.patient.commons.extensions.setSnackBar
import com.dalredex.patient.commons.extensions.statusBarColor
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.commons.extensions.visible
import com.dalredex.patient.ui.base.BaseActivity
import com.dalredex.patient.ui.profile.ImagePickerHelper
import com.theartofdev.edmodo.cropper.CropImage

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

import javax.inject.Inject

import timber.log.Timber

class BookSessionReasonActivity : BaseActivity() {


    /**
     * Uri of the latest camera, gallery, crop or document result; the crop step and
     * PhotosAsyncTask read it.
     */
    private var imageUri: Uri? = null
    private var imagePickerHelper: ImagePickerHelper? = null
    /**
     * File that is previewed and whose absolute path is saved on Continue; it stays null until a
     * pick succeeds.
     */
    private var pickedFile: File? = null

    /**
     * Set by the component injection in onCreate, which must run before any Continue click reads
     * the booking data.
     */
    @Inject
    lateinit var userHolder: UserHolder

    val context: Context
        get() = this

    override fun getLayoutResId() = R.layout.activity_book_appoint_reason

    /**
     * Connectivity changes trigger nothing on this screen.
     */
    override fun handleInternetAccess(isInternetConnected: Boolean) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A saved theme resource id, where -1 means none was saved, is applied before
        // super.onCreate so that the views created there use it.
        var bgroundColor = getSharedPreferences("themePreferenceFile", MODE_PRIVATE).getInt("themeResId", -1)
        if (bgroundColor != -1) {
            setTheme(bgroundColor)
        }
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.ivLogoInTitle).visible()
        findViewById<TextView>(R.id.tvCancel).visible()
        findViewById<TextView>(R.id.tvTitle).gone()
        statusBarColor(Color.WHITE)
        findViewById<Toolbar>(R.id.toolbar).backgroundTintList = resources.getColorStateList(R.color.white)
        (application as AppApplication).component.inject(this)
        imagePickerHelper = ImagePickerHelper(this)
        val typedValue = TypedValue()
        val theme = theme
        // The orgName theme attribute supplies the text that String.format inserts into both
        // checkbox labels.
        theme.resolveAttribute(R.attr.orgName, typedValue, true)
        var nhsText = String.format(getString(R.string.text_nhs_share_records), typedValue.string.toString())
        var geoText = String.format(getString(R.string.text_geo_location), typedValue.string.toString())
        findViewById<CheckBox>(R.id.chkGeoLocation).text = geoText
        findViewById<CheckBox>(R.id.chkNhsGpInfo).text = nhsText

        handleClickEvent()
    }

    private fun handleClickEvent() {
        findViewById<LinearLayout>(R.id.llAddImage).setOnClickListener {
            imagePickerHelper?.selectOptionToLoadOnlyImagePicker()
        }

        findViewById<android.widget.Button>(R.id.btnContinue).setOnClickListener {
            // When the booking's corporateId is 66, the chkNhsGpInfo box must also be checked,
            // while the location box is required for every booking. Each failed check shows a
            // snackbar and ends the click without saving anything.
            if (userHolder.getBookAppointmentData().corporateId == 66) {
                if (!findViewById<CheckBox>(R.id.chkNhsGpInfo).isChecked) {
                    findViewById<RelativeLayout>(R.id.rlBookSessionReason).setSnackBar(string_(R.string.error_mandatory_nhs))
                    return@setOnClickListener
                }
            }
            if (!findViewById<CheckBox>(R.id.chkGeoLocation).isChecked) {
                findViewById<RelativeLayout>(R.id.rlBookSessionReason).setSnackBar(string_(R.string.error_mandatory_location))
                return@setOnClickListener
            }
            // The booking data is read, updated and written back as a whole, so the reason,
            // attachment path and online flag reach BookSessionActivity through userHolder rather
            // than through the intent.
            var bookAppointmentData = userHolder.getBookAppointmentData()
            // With nothing picked, an empty path is stored.
            bookAppointmentData.setPickedFilePath(pickedFile?.absolutePath ?: "")
            bookAppointmentData.setAppointmentReason(findViewById<EditText>(R.id.etReason).text.toString())
            bookAppointmentData.setOfflineAppointment(false)
            userHolder.saveBookAppointmentData(bookAppointmentData)
            startActivity(BookSessionActivity.newIntent(this))


        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 2005: pick image, 2006: pick document, 2004: take image
        if (requestCode == 2005) {
            // Image picking needs only the first result granted, while document picking and camera
            // capture need at least two results with the first two both granted; a denial does
            // nothing.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imagePickerHelper?.actionPickImage()
            }
        } else if (requestCode == 2006) {
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                imagePickerHelper?.actionPickDocument()
            }
        } else if (requestCode == 2004) {
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                imagePickerHelper?.actionTakeImage()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // camera capture
            0 -> {
                // For camera capture the helper's mFile holds the photo; cropping starts from its
                // Uri, and if the crop cannot start the uncropped file is previewed instead.
                if (resultCode != RESULT_OK) return
                pickedFile = imagePickerHelper?.mFile
                imageUri = Uri.fromFile(pickedFile)
                try {
                    if (imageUri != null) {
                        imagePickerHelper?.cropImage(imageUri, false)
                    } else loadImage()
                } catch (e: Exception) {
                    e.printStackTrace()
                    loadImage()
                }
            }
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                // getActivityResult extracts the crop outcome from the returned intent and may
                // return null, which the checks below handle.
                val result = CropImage.getActivityResult(data)
                if (result != null && resultCode == Activity.RESULT_OK) {
                    imageUri = result.uri
                    // The cropped output replaces the earlier pickedFile, so it is what gets
                    // booked. On a crop error or cancel, pickedFile keeps the uncropped file and
                    // that is shown.
                    pickedFile = File(imageUri?.path)
                    loadImage()
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE || resultCode == Activity.RESULT_CANCELED) {
                    Timber.d("${result?.error}")
                    loadImage()
                }
            }
            // gallery pick
            1 -> {
                if (resultCode == RESULT_OK) {
                    try {
                        // A null intent or data Uri throws at the !! here and ends in the
                        // invalid-picture snackbar, as does any failure to resolve the path below.
                        contentResolver.notifyChange(data?.data!!, null)
                        imageUri = data?.data
                        // Items from the photos provider are decoded and copied into a cache file
                        // off the main thread before cropping; other Uris are resolved to a file
                        // path with getPath and cropped directly.
                        if (imageUri.toString().contains("content://com.google.android.apps.photos")) {
                            PhotosAsyncTask().execute()
                        } else {
                            val filePath = getPath(imageUri!!)
                            pickedFile = File(filePath)
                            imagePickerHelper?.cropImage(imageUri, false)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        findViewById<RelativeLayout>(R.id.rlBookSessionReason).setSnackBar(string_(R.string.text_error_invalid_google_pic))
                    }
                }
            }
            // document pick
            4 -> {
                if (resultCode != RESULT_OK) return
                try {
                    imageUri = data?.data
                    val filePath = getPath(imageUri!!)
                    val doc = File(filePath)
                    // The document is accepted only when getMimeType returns ".pdf", ".doc" or
                    // ".docx"; otherwise pickedFile keeps its earlier value and a toast asks for a
                    // document.
                    if (doc.getMimeType() != ".pdf" && doc.getMimeType() != ".doc" && doc.getMimeType() != ".docx") {
                        Toast.makeText(this, string_(R.string.error_select_document), Toast.LENGTH_LONG).show()
                    } else {
                        pickedFile = doc
                        loadDocument()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this, string_(R.string.error_select_document), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Previews an existing document by a type icon. A path containing .pdf gets the PDF icon, one
     * containing .doc (and so also .docx) gets ic_download_sick_note, and any other path gets the
     * generic attachment icon. For example, /files/note.docx fails the .pdf check and then matches
     * .doc.
     */
    private fun loadDocument() {
        pickedFile?.let {
            if (it.exists()) {
                var image: Int = R.drawable.ic_chat_attachment
                if (pickedFile?.absolutePath!!.contains(".pdf")) {
                    image = R.drawable.ic_document_pdf
                } else if (pickedFile?.absolutePath!!.contains(".doc")) {
                    image = R.drawable.ic_download_sick_note
                }
                Glide.with(this).load(image).into(findViewById<ImageView>(R.id.ivChooseCamera))
            }
        }
    }

    /**
     * Shows pickedFile in the preview image view when it exists on disk; with no file, or a file
     * that is missing, the preview stays unchanged.
     */
    private fun loadImage() {
        pickedFile?.let {
            if (it.exists()) {
                Glide.with(this).load(pickedFile).into(findViewById<ImageView>(R.id.ivChooseCamera))
            }
        }
    }

    /**
     * Copies the picked photo into the app cache as PNG bytes on a background thread. Back on the
     * main thread, it makes the copy both pickedFile and imageUri before starting the crop.
     */
    inner class PhotosAsyncTask : AsyncTask<Void, Void, Uri>() {

        override fun doInBackground(vararg params: Void?): Uri {
            try {
                // The current time in milliseconds keeps the name of each copy distinct across
                // picks.
                val file = File(cacheDir, "File" + System.currentTimeMillis())
                file.createNewFile()
                val bos = ByteArrayOutputStream()
                val bitmap = bitmapFromUri(imageUri!!)
                // PNG is lossless, so the quality argument 0 does not lower image quality.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos)

                val bitmapdata = bos.toByteArray()

                //write the bytes in file
                val fos = FileOutputStream(file)
                fos.write(bitmapdata)
                fos.flush()
                fos.close()
                return Uri.fromFile(file)
            } catch (e: Exception) {
                e.printStackTrace()
                // Uri.EMPTY marks any failure so that onPostExecute shows the invalid-picture
                // snackbar instead of cropping.
                return Uri.EMPTY
            }
        }

        override fun onPostExecute(result: Uri) {
            super.onPostExecute(result)
            if (result == Uri.EMPTY) {
                findViewById<RelativeLayout>(R.id.rlBookSessionReason).setSnackBar(string_(R.string.text_error_invalid_google_pic))
                return
            }
            pickedFile = File(result.path)
            imageUri = result
            // The crop is not started once the activity is finishing, since the task may complete
            // after the user has left the screen.
            if (!isFinishing) {
                imagePickerHelper?.cropImage(imageUri, false)
            }
        }
    }

    companion object {

        const val NO_PREFERENCE = 1
        const val MALE_GP = 2
        const val FEMALE_GP = 3
        const val UNSELECTED_GP = -1

        /**
         * Builds the launch intent with the KEY_BACK_ENABLE extra set to true.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, BookSessionReasonActivity::class.java)
            intent.putExtra("KEY_BACK_ENABLE", true)
            return intent
        }
    }

}
