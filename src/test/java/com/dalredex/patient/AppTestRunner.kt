package com.dalredex.patient

import backend.Backend
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import java.lang.reflect.Method
import java.util.concurrent.TimeUnit

/**
 * Robolectric's runner with the app's stand-in backend (stubs/backend): the server starts once per JVM
 * before the app, at the address the patient.* settings name, and is loaded outside Robolectric's
 * sandboxes so that the start and every test talk to the same server.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        Backend.start()
    }

    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("backend").build()

    /**
     * Replies to calls a test left running reach the app while it still stands, not the next test's
     * start (they are posted to the main looper, which the next test shares), and what the test left
     * waiting on the app's clock runs.
     */
    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        val looper = bootstrappedMethod.declaringClass.classLoader.loadClass("org.robolectric.shadows.ShadowLooper")
        repeat(3) {
            Thread.sleep(100)
            looper.getMethod("idleMainLooper").invoke(null)
        }
        // The test's snack bars run their time: one left showing would hold back the next test's.
        looper.getMethod("idleMainLooper", Long::class.java, TimeUnit::class.java).invoke(null, 4L, TimeUnit.SECONDS)
        super.afterTest(method, bootstrappedMethod)
    }
}
