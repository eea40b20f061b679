/*
 * Rx consumer that starts Google sign-in from the personal details activity for any emitted value.
 * If an account is already signed in, it signs out first and GoogleSignOutCompleteListener
 * launches sign-in afterwards. With no sign-in client, it shows an error toast.
 */
package com.dalredex.patient.ui.auth.personaldetails

import com.dalredex.patient.R
import com.dalredex.patient.commons.extensions.resToast
import com.google.android.gms.auth.api.signin.GoogleSignIn
import io.reactivex.functions.Consumer

class GoogleSignInConsumer constructor(internal val activity: PersonalDetailsActivity) : Consumer<Any> {

    override fun accept(o: Any) {
        if (activity.mGoogleSignInClient != null) {
            if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
                // Sign out the current account, then start the sign-in flow
                activity.mGoogleSignInClient!!.signOut().addOnCompleteListener(GoogleSignOutCompleteListener(this))
            } else {
                val signInIntent = activity.mGoogleSignInClient!!.signInIntent
                // The same request code 2001 is used after sign-out, so both paths return one code
                // to the activity.
                activity.startActivityForResult(signInIntent, 2001)
            }
        } else {
            activity.resToast(R.string.google_login_error)
        }
    }

}
