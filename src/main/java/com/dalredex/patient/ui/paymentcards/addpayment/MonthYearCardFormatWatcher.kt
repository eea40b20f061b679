package com.dalredex.patient.ui.paymentcards.addpayment

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * Shapes a card's expiry as "MM/YY" while it is typed: digits only, at most four, with the slash
 * added after the month. When the user deletes, the slash is not added back, so it can be erased.
 */
class MonthYearCardFormatWatcher(private val editText: EditText) : TextWatcher {

    private var isFormatting = false
    private var isDeleting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        isDeleting = count > after
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (s == null || isFormatting) return
        val digits = s.filter { it.isDigit() }.take(4).toString()
        val formatted = when {
            digits.length > 2 -> digits.substring(0, 2) + "/" + digits.substring(2)
            digits.length == 2 && !isDeleting -> "$digits/"
            else -> digits
        }
        if (formatted != s.toString()) {
            // Replacing the text calls this watcher again; the flag stops the loop.
            isFormatting = true
            s.replace(0, s.length, formatted)
            editText.setSelection(editText.text.length)
            isFormatting = false
        }
    }
}
