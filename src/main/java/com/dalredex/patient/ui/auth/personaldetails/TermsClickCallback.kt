/*
 * Terms callback that forwards each click to callTermsCondition on the span's activity.
 */
package com.dalredex.patient.ui.auth.personaldetails

class TermsClickCallback(private val span: TermsClickableSpan) : PersonalDetailsActivity.TermsCallback{
    override fun onTermsClick() {
        span.activity.callTermsCondition()
    }
}
