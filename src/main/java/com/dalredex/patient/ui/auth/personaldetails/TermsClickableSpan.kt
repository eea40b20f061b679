/*
 * Clickable span that, when tapped, stores a TermsClickCallback on the activity before emitting 0
 * on the activity's termsSubject.
 */
package com.dalredex.patient.ui.auth.personaldetails

import android.text.style.ClickableSpan
import android.view.View

class TermsClickableSpan(internal val activity: PersonalDetailsActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        activity.termsCallback = TermsClickCallback(this)
        activity.termsSubject.onNext(0)
    }
}
