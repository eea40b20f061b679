/*
 * Turns bytes read into a whole percentage: 50 of 200 bytes gives 25.
 */
package com.dalredex.patient.shareddata.model

data class ProgressEvent(
    val downloadIdentifier: String,
    private val contentLength: Long,
    private val bytesRead: Long,
    val adapterPosition: Int
) {
    val progress = (bytesRead * 100f / contentLength).toInt()

    /**
     * A negative result, as from a negative length, reads as 0.
     */
    val fileProgress get() =  if(progress < 0) 0 else progress

    fun percentIsAvailable() = contentLength > 0

}
