/*
 * Function-typed error handler that only prints the throwable's stack trace.
 */
package com.dalredex.patient.ui.auth.personaldetails

object PrintStackTraceErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
