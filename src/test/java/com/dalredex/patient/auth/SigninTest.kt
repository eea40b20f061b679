package com.dalredex.patient.auth

import com.dalredex.patient.AppTestRunner
import com.dalredex.patient.Ui
import com.dalredex.patient.AppApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class SigninTest {

    @Test
    fun signInWithEmailAndPasswordOpensHome() {
        val home = Ui.signIn()
        assertEquals("jane.doe@example.com", AppApplication.tokenHolder.useremail)
    }
}
