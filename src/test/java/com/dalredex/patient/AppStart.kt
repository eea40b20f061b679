package com.dalredex.patient

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part of the app's start, played by Robolectric: what Android does when the user taps the
 * app's icon. Robolectric creates `AppApplication` from the manifest; this launches the launcher
 * activity, lets each screen run, follows the screens they start, and stops at the screen that stays.
 * The app's own classes do the rest.
 *
 * Run it with `mvn -B -q test -Dtest=AppStart`: it prints the screen it ends on with the texts it shows,
 * and saves that screen as `target/start-screen.png`.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val screen = launch()
        println("Screen: ${screen.javaClass.name}")
        texts(screen.window.decorView).forEach { println("  $it") }
        val png = File(System.getProperty("start.png", "target/start-screen.png"))
        save(screen.window.decorView, png)
        println("Saved: ${png.path}")
    }

    companion object {
        /** Launches the launcher activity and returns the screen the app settles on. */
        fun launch(): Activity {
            val app = ApplicationProvider.getApplicationContext<Application>()
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
                ?: error("no launcher activity in the manifest")
            var activity: Activity
            while (true) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(type, intent).setup().get()
                // Ten seconds of the app's time: timed navigation (the splash waits three) runs.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
                intent = shadowOf(app).nextStartedActivity ?: break
            }
            return activity
        }

        /** The texts of the text views shown on the screen, in layout order. */
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE || !view.getGlobalVisibleRect(Rect()) -> emptyList()
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
            else -> emptyList()
        }

        fun save(view: View, file: File) {
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1),
                Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
