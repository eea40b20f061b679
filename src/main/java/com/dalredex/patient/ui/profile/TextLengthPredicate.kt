/*
 * RxJava predicate that passes text only when it has at least four characters.
 */
package com.dalredex.patient.ui.profile

import io.reactivex.functions.Predicate

internal object TextLengthPredicate: Predicate<CharSequence> {
    override fun test(t: CharSequence): Boolean {
        return t.length >= 4
    }
}
