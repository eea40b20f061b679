/*
 * Checks the start-up routes through AppStart and Ui against the backend that AppTestRunner
 * starts. A fresh start ends on the two-page welcome carousel, its two buttons start sign-up and
 * sign-in, and a signed-in patient lands on the home screen at the next launch.
 */
package com.dalredex.patient

import androidx.viewpager.widget.ViewPager
import com.dalredex.patient.ui.auth.personaldetails.PersonalDetailsActivity
import com.dalredex.patient.ui.auth.signin.SigninActivity
import com.dalredex.patient.ui.home.HomeActivity
import com.dalredex.patient.ui.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class LaunchTest {

    @Test
    fun freshInstallLaunchedFromTheLauncherShowsTheWelcomeCarousel() {
        val screen = AppStart.launch()

        assertTrue("ended on ${screen.javaClass.name}", screen is WelcomeActivity)
        val carousel = screen.findViewById<ViewPager>(R.id.vpWelcome)
        // 2 is the number of pages the welcome screen puts in its pager.
        assertEquals(2, carousel.adapter!!.count)
        assertTrue(AppStart.texts(screen.window.decorView).contains(screen.getString(R.string.welcome_content_title_1)))
    }

    @Test
    fun theWelcomeButtonsLeadToSignUpAndSignIn() {
        // Both taps use the same welcome screen: Ui.next only builds each started screen and does
        // not finish the welcome screen.
        val welcome = Ui.launch()
        Ui.tap(welcome, R.id.tvRegister)
        Ui.next<PersonalDetailsActivity>()
        Ui.tap(welcome, R.id.tvWcAccountLogin)
        Ui.next<SigninActivity>()
    }

    @Test
    fun aSignedInPatientIsTakenHomeOnTheNextLaunch() {
        // The sign-in stays stored in the app between the two launches in this test, so the second
        // launch skips the welcome screen.
        Ui.signIn()
        assertTrue(Ui.launch() is HomeActivity)
    }
}
