/*
 * Lets an activity get a photo from the camera, an image from the gallery, or an image or PDF from
 * a file picker, and then crop an image. A chooser dialog maps the tapped label to an action. Each
 * action checks runtime permissions and then either starts an external activity with one of the
 * request codes in the companion or asks for permissions under a permission code. Both answers
 * arrive in the hosting activity's callbacks. For the camera, fromCamera first sets mFile and
 * passes its content URI as the output target. cropImage then starts the cropping screen for a
 * returned Uri.
 */
package com.dalredex.patient.ui.profile

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.dpToPx
import com.dalredex.patient.commons.extensions.string_
import com.dalredex.patient.ui.call.incomingcall.IncomingCallActivity
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every dialog, permission request and launch goes through this one activity, so all results and
 * permission answers are delivered to it.
 */
class ImagePickerHelper(private val activity: AppCompatActivity) {
    /**
     * Codes 0, 1, 3 and 4 come back through activity results, and 2004 to 2006 come back through
     * permission results.
     */
    companion object {
        const val REQUEST_CAMERA = 0
        const val SELECT_FILE = 1
        const val PICK_DOC = 3
        const val SELECT_DOCUMENT = 4
        const val PERMISSIONS_TAKE_IMAGE = 2004
        const val PERMISSIONS_PICK_IMAGE = 2005
        const val PERMISSION_PICK_DOC = 2006
    }


    @Throws(IOException::class)
    private fun createImageFile(): File
    {
        // The timestamp only makes the prefix readable; File.createTempFile adds its own random
        // digits between the prefix and ".png", so two calls in the same second still get
        // different files.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "JPEG_$timeStamp" + "_"
        // This is the app-specific pictures directory. If it is null, for example when external
        // storage is unavailable, createTempFile falls back to the default temporary directory.
        val storageDir: File? = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val file: File = File.createTempFile(
            imageFileName,  /* prefix */
            ".png",  /* suffix */
            storageDir /* directory */
        )
        return file
    }

    /**
     * Destination of the most recent camera launch. It is never cleared, and it keeps its old
     * value when createImageFile throws.
     */
    var mFile: File? = null


    // region IMAGE PICKER
    fun selectOptionToLoadImage() {
        // Dispatch uses the label text, not the index. The tapped entry is compared, ignoring
        // case, with the localized camera, gallery, document and cancel strings, so the array must
        // contain those exact strings. An entry that matches none of them runs no action.
        val items = activity.resources.getStringArray(R.array.dialog_items_choose_profile)
        // Any exception while building or showing the dialog is printed and swallowed, so the
        // caller gets no sign that the dialog failed to appear.
        try {
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            builder.setTitle(activity.getString(R.string.dialog_title_add_photo))
            builder.setItems(items) { dialog, item ->
                if (items[item].equals(activity.string_(R.string.camera), ignoreCase = true)) {
                    dialog.dismiss()
                    actionTakeImage()
                } else if (items[item].equals(activity.string_(R.string.gallery), ignoreCase = true)) {
                    dialog.dismiss()
                    actionPickImage()
                } else if (items[item].equals(activity.string_(R.string.document), ignoreCase = true)) {
                    dialog.dismiss()
                    // The document entry goes through the same permission check as the gallery
                    // entry before any picker opens.
                    actionPickDocument()
                } else if (items[item].equals(activity.string_(R.string.cancel), ignoreCase = true))
                    dialog.dismiss()
            }
            builder.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun selectOptionToLoadOnlyImagePicker() {
        // This dialog works like selectOptionToLoadImage but has no document branch, so only the
        // camera, gallery and cancel labels do anything.
        val items = activity.resources.getStringArray(R.array.dialog_items_choose_image_from_edit_profile)
        try {
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            builder.setTitle(activity.getString(R.string.dialog_title_add_photo))
            builder.setItems(items) { dialog, item ->
                if (items[item].equals(activity.string_(R.string.camera), ignoreCase = true)) {
                    dialog.dismiss()
                    actionTakeImage()
                } else if (items[item].equals(activity.string_(R.string.gallery), ignoreCase = true)) {
                    dialog.dismiss()
                    actionPickImage()
                } else if ( items[item].equals(activity.string_(R.string.cancel), ignoreCase = true))
                    dialog.dismiss()
            }
            builder.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun actionPickDocument() {
        // This reuses the gallery permission pair and its code PERMISSIONS_PICK_IMAGE, so a
        // denied-then-requested document pick reports back under the gallery code, not
        // PERMISSION_PICK_DOC. The method does not retry fromDocument after the grant.
        if (hasRequiredPermissionForPickImage())
            fromDocument()
        else
            requestPermissionForPickImage()
    }


    fun selectOptionCameraOrOtherFromVideoCall() {
        val items = activity.resources.getStringArray(R.array.dialog_items_video_call)
        try {
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            builder.setTitle(activity.getString(R.string.dialog_title_add_photo))
            // Only the camera entry is guarded here, through actionTakeImage. The gallery and file
            // entries call fromGallery and fromDocument directly, without checking storage
            // permissions.
            builder.setItems(items) { dialog, item ->
                if (items[item].equals(activity.string_(R.string.camera), ignoreCase = true)) {
                    dialog.dismiss()
                    actionTakeImage()
                } else if (items[item].equals(activity.string_(R.string.gallery), ignoreCase = true)) {
                    dialog.dismiss()
                    fromGallery()
                } else if (items[item].equals(activity.string_(R.string.text_pick_file), true)) {
                    dialog.dismiss()
                    fromDocument()
                } else if (items[item].equals(activity.string_(R.string.cancel), ignoreCase = true)) {
                    dialog.dismiss()
                }
            }
            builder.show()
        } catch (ex: Exception) {
            ex.printStackTrace();
        }
    }

    private fun fromDocument() {
        val intent: Intent
        // The manufacturer name is compared ignoring case. On a match, the vendor file manager's
        // pick action is used, and its allowed types are passed as one semicolon-separated extra.
        if (Build.MANUFACTURER.equals("samsung", ignoreCase = true)) {
            intent = Intent("com.sec.android.app.myfiles.PICK_DATA")
            intent.putExtra("CONTENT_TYPE", "image/*;application/pdf")
            intent.addCategory(Intent.CATEGORY_DEFAULT)
        } else {
            val mimeTypes = arrayOf("image/jpeg", "image/png", "application/pdf")
            intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.setType("*/*")
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
        }
        // Whichever branch ran, the result returns under SELECT_DOCUMENT (4).
        activity.startActivityForResult(
            Intent.createChooser(intent, "Select Document"),
            SELECT_DOCUMENT
        )
    }

    fun selectOptionCameraOrOther() {
        // The file entry here goes through actionPickFile. That path uses its own permission code,
        // PERMISSION_PICK_DOC, and its own result code, PICK_DOC.
        val items = activity.resources.getStringArray(R.array.dialog_items_choose_id_proof)
        try {
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            builder.setTitle(activity.getString(R.string.dialog_title_add_photo))
            builder.setItems(items) { dialog, item ->
                if (items[item]
                        .equals(activity.string_( R.string.camera), ignoreCase = true)
                ) {
                    dialog.dismiss()
                    actionTakeImage()
                } else if (items[item]
                        .equals(activity.string_( R.string.text_pick_file), ignoreCase = true)
                ) {
                    dialog.dismiss()
                    actionPickFile()
                } else if (items[item]
                        .equals(activity.string_( R.string.cancel), ignoreCase = true)
                ) {
                    dialog.dismiss()
                }
            }

            builder.show()

        } catch (ex: Exception) {
            ex.printStackTrace();
        }
    }

    private fun actionPickFile() {
        if (hasRequiredPermissionForPickFile())  //  permission granted..
        {
            picPdfAndImage()
        } else {
            requestPermissionForPickFile()
        }
    }

    private fun requestPermissionForPickFile() {
        // Both storage permissions are requested together. The answer arrives under
        // PERMISSION_PICK_DOC (2006).
        ActivityCompat.requestPermissions(
            activity, arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), PERMISSION_PICK_DOC
        )

    }

    private fun hasRequiredPermissionForPickFile(): Boolean {
        // Returns true only when both write and read storage are granted. One denied permission is
        // enough to send actionPickFile back to requesting.
        return (ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED)
    }

    fun picPdfAndImage() {
        val intent: Intent
        if (Build.MANUFACTURER.equals("samsung", ignoreCase = true)) {
            intent = Intent("com.sec.android.app.myfiles.PICK_DATA")
            intent.putExtra("CONTENT_TYPE", "*/*")
            intent.addCategory(Intent.CATEGORY_DEFAULT)
        } else {
            intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            val mimeTypes = arrayOf("image/*", "application/pdf")
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE)
        }
        activity.startActivityForResult(
            Intent.createChooser(intent, "Select Image/PDF"),
            PICK_DOC
        )
    }


    fun actionTakeImage() {
        // While the static video-call flag is set, the method only shows a toast, even if the
        // camera permission is already granted.
        if (IncomingCallActivity.isVideoCallOnGoing)
            Toast.makeText(activity, activity.getString(R.string.text_use_camera_video_call), Toast.LENGTH_LONG).show()
        else if (hasRequiredPermissionForTakeImage())  //  permission granted..
        {
            fromCamera()
        } else {
            requestPermissionForTakeImage()
        }

    }

    fun actionPickImage() {
        // On a denial this requests permission under PERMISSIONS_PICK_IMAGE. It does not open the
        // gallery by itself after the grant.
        if (hasRequiredPermissionForPickImage())  //  permission granted..
        {
            fromGallery()
        } else {
            requestPermissionForPickImage()
        }

    }

    private fun hasRequiredPermissionForTakeImage(): Boolean {
        // Both CAMERA and WRITE_EXTERNAL_STORAGE must be granted before the camera is launched.
        return (ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
                )
    }

    private fun requestPermissionForTakeImage() {
        // The answer arrives under PERMISSIONS_TAKE_IMAGE (2004).
        ActivityCompat.requestPermissions(
            activity, arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), PERMISSIONS_TAKE_IMAGE
        )

    }

    private fun requestPermissionForPickImage() {
        // The answer arrives under PERMISSIONS_PICK_IMAGE (2005). Both actionPickImage and
        // actionPickDocument use this code.
        ActivityCompat.requestPermissions(
            activity, arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), PERMISSIONS_PICK_IMAGE
        )

    }

    private fun hasRequiredPermissionForPickImage(): Boolean {
        // Both read and write storage must be granted. The same check gates both the gallery and
        // the document picker.
        return (ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED
                )
    }

    private fun fromCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no installed app can handle image capture, nothing happens and nothing is shown to
        // the user.
        if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
            try {
                mFile = createImageFile()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }

            // The launch goes ahead only when mFile is non-null. Inside this block, this refers to
            // that File.
            mFile?.apply {
                // These grants let the camera app write into the content URI passed as
                // EXTRA_OUTPUT.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                // The authority string must match a FileProvider declared for this app, and the
                // file must lie in one of its configured paths, otherwise getUriForFile throws.
                val photoURI = FileProvider.getUriForFile(
                    activity,
                    "com.dalredex.patient.provider", this
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // The photo goes into mFile's URI, so the result under REQUEST_CAMERA (0) may
                // carry no image data of its own.
                activity.startActivityForResult(takePictureIntent, REQUEST_CAMERA)
            }
        }
    }

    private fun fromGallery() {
        // Picks from the shared external image store. The result returns under SELECT_FILE (1).
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        activity.startActivityForResult(
            Intent.createChooser(intent, "Select Image"),
            SELECT_FILE
        )
    }
    // endregion

    fun cropImage(uri: Uri?, isForCircleShape: Boolean, isForPhotoId: Boolean = false) {
        // All shapes share these settings: guidelines shown, flipping disabled, a border and
        // corners in rgb(17, 131, 200), a minimum result of 300 by 300 dp converted to pixels, and
        // a "Done" crop button.
        val croplmage = CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON)
            .setAllowFlipping(false).setBorderLineColor(
                Color.argb(255, 17, 131, 200)
            ).setBorderCornerColor(Color.argb(255, 17, 131, 200))
            .setMinCropResultSize(300.dpToPx(), 300.dpToPx())
            .setCropMenuCropButtonTitle("Done")
        // The circle option is checked first, so when both flags are true the oval crop wins.
        if (isForCircleShape) {
            croplmage.setCropShape(CropImageView.CropShape.OVAL).setFixAspectRatio(true)
        } else if (isForPhotoId) {
            // This replaces the 300 by 300 minimum with 312 by 200 dp. That is 1.56 to 1, close to
            // the 3:2 (1.5) ratio set next.
            croplmage.setMinCropResultSize(312.dpToPx(), 200.dpToPx())
                .setAspectRatio(3, 2)
        } else {
            croplmage.setFixAspectRatio(true)
        }

        // The cropped result returns to the activity under the library's own crop request code,
        // not one of the codes above.
        croplmage.start(activity)

    }
}
