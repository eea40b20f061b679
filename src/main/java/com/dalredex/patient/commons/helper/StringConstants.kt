package com.dalredex.patient.commons.helper

import android.util.Patterns
import java.util.regex.Pattern

/**
 * Patterns the sign-in and profile forms check typed values against.
 */
object StringConstants {
    val EMAIL_ADDRESS: Pattern = Patterns.EMAIL_ADDRESS
    val PHONE: Pattern = Patterns.PHONE
}
