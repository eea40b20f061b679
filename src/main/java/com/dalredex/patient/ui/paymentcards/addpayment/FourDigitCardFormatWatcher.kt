package com.dalredex.patient.ui.paymentcards.addpayment

import android.text.Editable
import android.text.TextWatcher

/**
 * Shows a card number in blocks of four digits, e.g. "4111 1111 1111 1111". Anything but digits
 * is dropped; callers strip the spaces again before sending.
 */
class FourDigitCardFormatWatcher : TextWatcher {

    private var isFormatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s == null || isFormatting) return
        val formatted = s.filter { it.isDigit() }.chunked(4).joinToString(" ")
        if (formatted != s.toString()) {
            // Replacing the text calls this watcher again; the flag stops the loop.
            isFormatting = true
            s.replace(0, s.length, formatted)
            isFormatting = false
        }
    }
}
