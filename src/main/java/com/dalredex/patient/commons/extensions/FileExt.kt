package com.dalredex.patient.commons.extensions

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File
import java.io.FileNotFoundException
import java.util.Locale

/**
 * Decodes the image the uri points at. Throws FileNotFoundException when it cannot be read as an
 * image.
 */
fun Context.bitmapFromUri(uri: Uri): Bitmap {
    val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    return bitmap ?: throw FileNotFoundException("No image at $uri")
}

@JvmName("bitmapFromUriOf")
fun bitmapFromUri(context: Context, uri: Uri): Bitmap = context.bitmapFromUri(uri)

/**
 * A file path for the uri: the path itself for a file uri, the media store's file for a content
 * uri that has one, else a copy of the content in the cache folder. Null when nothing can be read.
 */
fun Context.getPath(uri: Uri): String? {
    if (ContentResolver.SCHEME_FILE == uri.scheme || uri.scheme == null) {
        return uri.path
    }
    try {
        contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            if (index >= 0 && cursor.moveToFirst()) {
                val path = cursor.getString(index)
                if (!path.isNullOrEmpty() && File(path).canRead()) return path
            }
        }
    } catch (e: Exception) {
        // A provider without a data column: fall through to the copy.
    }
    return try {
        val name = queryDisplayName(uri) ?: "picked_${System.currentTimeMillis()}"
        val target = File(cacheDir, name)
        val input = contentResolver.openInputStream(uri) ?: return null
        input.use { source -> target.outputStream().use { source.copyTo(it) } }
        target.absolutePath
    } catch (e: Exception) {
        null
    }
}

private fun Context.queryDisplayName(uri: Uri): String? = try {
    contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (index >= 0 && cursor.moveToFirst()) cursor.getString(index)?.substringAfterLast('/') else null
    }
} catch (e: Exception) {
    null
}

@JvmName("getPathOf")
fun getPath(context: Context, uri: Uri): String? = context.getPath(uri)

/**
 * The file's extension with its dot, in lower case (".pdf"), or "" when the name has none.
 */
fun File.getMimeType(): String {
    val extension = extension
    return if (extension.isEmpty()) "" else ".${extension.lowercase(Locale.ROOT)}"
}

@JvmName("getMimeTypeOf")
fun getMimeType(file: File): String = file.getMimeType()

private const val METERS_PER_MILE = 1609.344f

/**
 * A distance in meters shown in miles with two decimals, e.g. "1.25 miles".
 */
fun Float.distanceInMiles(): String = String.format(Locale.getDefault(), "%.2f miles", this / METERS_PER_MILE)

/**
 * The distance in meters between two points given in degrees.
 */
fun mGetDistanceInMeters(fromLat: Float, fromLong: Float, toLat: Float, toLong: Float): Float {
    val result = FloatArray(1)
    Location.distanceBetween(fromLat.toDouble(), fromLong.toDouble(), toLat.toDouble(), toLong.toDouble(), result)
    return result[0]
}

/**
 * The function form the callers use for the String.dateFormat property (DateExt.kt).
 */
fun String.getDateFormat(): String = dateFormat
