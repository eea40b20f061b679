/*
 * Rx filter that passes text of four or more characters.
 */
package com.dalredex.patient.ui.auth.personaldetails

import io.reactivex.functions.Predicate

object MinimumLengthPredicate : Predicate<CharSequence> {
    override fun test(s: CharSequence): Boolean = s.length >= 4
}
