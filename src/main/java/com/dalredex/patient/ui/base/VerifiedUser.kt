/*
 * Stores the user's verification status as a string in its own private preferences file and
 * answers status checks against it. Reads fall back to "unverified" when nothing is stored, so a
 * fresh install, or a read after clearVerifiedUserData, counts as neither verified nor rejected.
 */
package com.dalredex.patient.ui.base

import android.content.Context
import android.content.SharedPreferences

class VerifiedUser {

    companion object {

        private const val VERIFIED_USER = "VerifiedUser"
        private const val VERIFIED = "Verified"

        private fun sp(context: Context): SharedPreferences =
            context.getSharedPreferences(
                VERIFIED_USER,
                Context.MODE_PRIVATE
            )

        fun clearVerifiedUserData(context: Context) {
            val editor = sp(context).edit()
            editor.clear()
            editor.apply()
        }

        fun setVerifiedUser(context: Context, state: String) {
            val editor = sp(context).edit()
            editor.putString(VERIFIED, state)
            editor.apply()
            editor.commit()
        }

        /**
         * Only the exact value "active" counts as verified; any other stored string, including the
         * default, returns false.
         */
        fun doesUserVerified(context: Context): Boolean {
            return sp(context).getString(
                VERIFIED,
                "unverified"
            ) == "active"
        }

        fun doesUserRejected(context: Context): Boolean {
            return sp(context).getString(
                VERIFIED,
                "unverified"
            ) == "rejected"
        }

        fun getUserStatus(context: Context): String {
            return sp(context).getString(VERIFIED, "unverified")!!
        }
    }
}
