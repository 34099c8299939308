package vip.bkinopoisk.tv

import android.app.Activity
import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import vip.bkinopoisk.tv.stub.CatalogueServer

/**
 * Starts the app the way a user does: the catalogue stand-in on a free loopback port, MainActivity
 * hosted by Robolectric, then the key names of -Dkeys (e.g. "DPAD_DOWN DPAD_CENTER BACK") one at a
 * time. After the launch and after each key it prints the screen's texts (and, in the player, the
 * URL it loaded) and saves a screenshot under target/screens. Not a test: run it with
 * `mvn -B test -Dtest=AppLauncher -Dkeys="..."`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class AppLauncher {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun launch() {
        val server = CatalogueServer().start()
        System.setProperty("kino.api", server.baseUrl)
        val keys = System.getProperty("keys").orEmpty().split(' ', ',').filter { it.isNotBlank() }
        ActivityScenario.launch(MainActivity::class.java).onActivity { main ->
            var activity: Activity = main
            show(activity, "launch")
            keys.forEachIndexed { i, name ->
                val code = KeyEvent.keyCodeFromString("KEYCODE_$name")
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
                // Follows an activity the app starts (the player), and returns when it finishes.
                shadowOf(activity).nextStartedActivity?.let { next ->
                    val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
                    activity = Robolectric.buildActivity(cls, next).setup().get()
                }
                if (activity.isFinishing && activity !== main) activity = main
                show(activity, "${i + 1}-$name")
            }
        }
        server.stop()
    }

    private fun show(activity: Activity, step: String) {
        // Lets network answers arrive and the screen settle; the screens' own delays (focus retries)
        // run on the compose test clock, stepped with the looper as time passes on a device.
        repeat(20) {
            ShadowLooper.idleMainLooper()
            compose.mainClock.advanceTimeBy(50)
            Thread.sleep(100)
        }
        println("== $step: ${activity.javaClass.simpleName}")
        val web = findWebView(activity.window.decorView)
        if (web != null) {
            println("loaded: ${shadowOf(web).lastLoadedUrl}")
        } else {
            compose.waitForIdle()
            val root = compose.onRoot().fetchSemanticsNode()
            println(texts(root).joinToString(" | "))
            println("focused: " + focused(root))
        }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        val file = File("target/screens/$step.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }

    private fun focused(node: SemanticsNode): String? =
        if (node.config.getOrNull(SemanticsProperties.Focused) == true) texts(node).joinToString(" ")
        else node.children.firstNotNullOfOrNull { focused(it) }

    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
