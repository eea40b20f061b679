package com.dalredex.patient.ui.base

/**
 * Navigator class to set up the navigation of the app from any screen to any other screen.
 */
interface Navigator {
    /**
     * BaseNavigator replaces the current screen with the target.
     */
    fun navigateToHome()
    fun navigateToInbox()
    fun navigateToNotification()
    fun navigateToProfile()
    fun navigateToMyAppointment()
}
