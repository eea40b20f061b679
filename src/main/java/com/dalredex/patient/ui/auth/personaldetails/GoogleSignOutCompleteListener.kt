/*
 * Launches the sign-in intent with request code 2001 once the consumer's sign-out task completes,
 * whether it succeeded or failed.
 */
package com.dalredex.patient.ui.auth.personaldetails

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class GoogleSignOutCompleteListener constructor(private val consumer: GoogleSignInConsumer) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        val signInIntent = consumer.activity.mGoogleSignInClient!!.signInIntent
        consumer.activity.startActivityForResult(signInIntent, 2001)
    }
}
