/*
 * A language option mapped from JSON by Gson through its serialized names, plus a checked flag
 * used for selection.
 */
package com.dalredex.patient.ui.appointment.booksession.searchconsultant

import com.google.gson.annotations.SerializedName

data class LanguageData(

    @SerializedName("id")
    val id: Int,

    @SerializedName("language_name")
    var language_name: String,

    @SerializedName("created_at")
    val created_at: String,

    @SerializedName("updated_at")
    val updated_at: String
)
{
    /**
     * Declared in the body, so it has no JSON name and is left out of equals and hashCode.
     */
    var isChecked: Boolean = false
}
