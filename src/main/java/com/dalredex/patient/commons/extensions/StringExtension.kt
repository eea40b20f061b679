/*
 * Adds styling, validation and resource helpers for text. Each styling function on String wraps
 * the text in a new SpannableString and calls the SpannableString overload, which adds one span
 * over startIndex (inclusive) to endIndex (exclusive) and returns the same object, so calls can be
 * chained to stack several styles on one string. The rest of the file checks phone-number lengths,
 * parses HTML with a branch on API level, strips trailing line breaks, shortens Context resource
 * lookups and capitalizes words.
 */
package com.dalredex.patient.commons.extensions

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.Patterns
import androidx.core.content.ContextCompat
import com.dalredex.patient.ui.helper.CustomTypefaceSpanHelper

fun String.changeTextSize(startIndex: Int, endIndex: Int, textSize: Float): SpannableString {
    return SpannableString(this).changeTextSize(startIndex, endIndex, textSize)
}

fun SpannableString.changeTextSize(
    startIndex: Int,
    endIndex: Int,
    textSize: Float
): SpannableString {
    // textSize is a multiplier of the current size, so 1.5f draws the range at 150%; as with every
    // setSpan here, out-of-range or reversed indices make SpannableString throw.
    setSpan(RelativeSizeSpan(textSize), startIndex, endIndex, 0)
    return this
}

fun String.highlightText(startIndex: Int, endIndex: Int, spanColor: Int): SpannableString {
    return SpannableString(this).highlightText(startIndex, endIndex, spanColor)
}

fun SpannableString.highlightText(
    startIndex: Int,
    endIndex: Int,
    spanColor: Int
): SpannableString {
    setSpan(ForegroundColorSpan(spanColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}

fun String.changeStyle(startIndex: Int, endIndex: Int): SpannableString {
    return SpannableString(this).changeStyle(startIndex, endIndex)
}

fun SpannableString.changeStyle(
    startIndex: Int,
    endIndex: Int
): SpannableString {
    setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}

fun String.clickEvent(
    startIndex: Int,
    endIndex: Int,
    isLink: Boolean,
    clickEvent: () -> Unit
): SpannableString {
    return SpannableString(this).clickEvent(startIndex, endIndex, isLink, clickEvent)
}

fun SpannableString.clickEvent(
    startIndex: Int,
    endIndex: Int,
    isLink: Boolean,
    clickEvent: () -> Unit
): SpannableString {
    // WordSpan makes the range respond to taps by running clickEvent.
    setSpan(WordSpan(isLink, clickEvent), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}

fun String.underlineText(startIndex: Int, endIndex: Int): SpannableString {
    return SpannableString(this).underlineText(startIndex, endIndex)
}

fun SpannableString.underlineText(
    startIndex: Int,
    endIndex: Int
): SpannableString {
    setSpan(UnderlineSpan(), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}

fun String.changeTextStyle(
    startIndex: Int,
    endIndex: Int,
    fontFamily: Typeface
): SpannableString {
    return SpannableString(this).changeTextStyle(startIndex, endIndex, fontFamily)
}

fun SpannableString.changeTextStyle(
    startIndex: Int,
    endIndex: Int,
    fontFamily: Typeface
): SpannableString {
    setSpan(
        CustomTypefaceSpanHelper("customTextStyle", fontFamily),
        startIndex,
        endIndex,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return this
}

/**
 * Returns an empty string for null and str unchanged otherwise.
 */
fun isEmpty(str: String?): String {
    return if (str == null) "" else str
}

fun String.isValidLengthOfPhoneNumber(): Boolean {
    // Spaces count toward length; "01234567890" drops its leading '0' and passes with 10 digits,
    // while "0123456789" leaves only 9 and fails.
    if (isNotEmpty()) {
        return if (this.first() == '0') {
            this.substring(1, length).length == 10
        } else {
            length == 10
        }
    }
    return false
}

fun String.isValidLengthOfPhoneAndCode(): Boolean {
    // Checks only the character count, not whether the characters are digits.
    return length == 10 || length == 11
}


fun String.validatePhoneNumber(): String {
    // Only an 11-character string that starts with '0' passes both checks; the leading digit is
    // dropped before spaces are removed, so spaces already count toward the 11.
    return if (isValidLengthOfPhoneNumber() && length == 11)
        this.substring(1, length).replace(" ", "")
    else this.replace(" ", "")
}

fun String.isPhoneNumber(): Boolean {
    val phone = Patterns.PHONE
    // matches() requires the whole string to fit the pattern, not just part of it.
    return phone.matcher(this).matches()
}

fun String.getVersionFromString(): Int {
    // "1.2.3" becomes 123; any non-digit left after removing dots throws NumberFormatException.
    return this.replace(".", "").toInt()
}

fun String.slagToValue(): String {
    // "first_name" becomes "First name"; only the first character is uppercased.
    return this.replace("_", " ").capitalize()
}

fun String?.textToEmpty(): String {
    // Returns a single space, not an empty string, for null, empty, or any text containing "null",
    // so "nullable" also becomes " ".
    if (this?.contains("null") == true || this.isNullOrEmpty()) {
        return " "
    }
    return this
}

fun String.fromHtml(): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(this)
    }
}

fun String.fromTrimmedHtml(): CharSequence {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Calls the top-level trim below, which removes the line breaks that parsed block elements
        // leave at the end.
        trim(Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY))
    } else {
        @Suppress("DEPRECATION")
        trim(Html.fromHtml(this))
    }
}

// Utility
// Drops trailing line breaks.
fun trim(text: CharSequence): CharSequence {
    var subSequence = text
    // Texts shorter than two characters are returned as-is, so a lone "\n" survives; "ab\n\n"
    // becomes "ab".
    if (text.length > 1) {
        while (subSequence.isNotEmpty() && subSequence[subSequence.length - 1] == '\n') {
            subSequence = subSequence.subSequence(0, subSequence.length - 1)
        }
    }
    return subSequence
}

fun Context.color_(clr: Int) = ContextCompat.getColor(this, clr)
fun Context.string_(str: Int): String = getString(str)
fun Context.drawable_(drw: Int): Drawable = resources.getDrawable(drw)

/**
 * "hELLO  wORLD" becomes "Hello  World"; whitespace runs are kept as they are.
 */
fun textCapitalize(str: String): String {
    val s = StringBuilder(str)
    var capNext = true

    for (i in 0 until s.length) {
        val c = s[i]
        // Capitalize the first letter of each word.
        if (capNext) {
            if (!Character.isWhitespace(c)) {
                s.setCharAt(i, Character.toTitleCase(c))
                capNext = false
            }
        } else {
            // Whitespace starts the next word; the rest of a word is lowercased.
            if (Character.isWhitespace(c)) {
                capNext = true
            } else {
                s.setCharAt(i, Character.toLowerCase(c))
            }
        }
    }
    return s.toString()
}
