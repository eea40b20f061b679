package com.dalredex.patient.ui.base

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.dalredex.patient.commons.extensions.prefBoolean
import com.dalredex.patient.commons.extensions.prefFloat
import com.dalredex.patient.commons.extensions.prefInt

/**
 * This class is responsible for holding values taken from the server response, persisted in preferences.
 */
@SuppressLint("CommitPrefEdits")
class AppCommonResponseHolder(prefs: SharedPreferences) {

    /**
     * Getter setter to retain the state of the instruction completed.
     */
    var isAppInstructionCompleted by prefs.prefBoolean(false)

    /**
     * Getter setter for saving and retaining the nhs basic price. e.g nhsBasicPrice = 10.0
     */
    var nhsBasicPrice by prefs.prefFloat(0f)

    /**
     * Getter setter for saving and retaining the base price of the appointment. e.g appointmentBasePrice = 30.0
     */
    var appointmentBasePrice by prefs.prefFloat(0f)

    /**
     * Getter setter for retaining whether the corp subscription exists or not?
     * true = subscription exist.
     * false = subscription does not exist.
     */
    var isCorpSubscriptionExistInResponse by prefs.prefBoolean(false)

    /**
     * Getter setter for max usage limit e.g appointmentMaxUsageLimit = 3, here maxUsageLimit means out of three appointment, user can have max three appointments.
     */
    var appointmentMaxUsageLimit by prefs.prefInt()

    /**
     * Getter setter to retain the usage count. e.g appointmentUsageCount = 1, this means user has used out of 3 appointments one of them and two more left.
     */
    var appointmentUsageCount by prefs.prefInt()

    /**
     * Getter setter to retain whether the user exceed the fair usage or not.
     * willFairUsageExceed = true, The user has already exceed the fair usage.
     * willFairUsageExceed = false, user has not exceed the fair usage yet.
     */
    var willFairUsageExceed by prefs.prefBoolean(true)

    /**
     * Getter setter to retain the exceeded fair usage amount. e.g exceededFairUsagePrice = 50.0, if user exceed the fair usage and then amount out of usage can be exceededFairUsagePrice.
     */
    var exceededFairUsagePrice by prefs.prefFloat(0f)
}
