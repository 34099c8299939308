package vip.bkinopoisk.tv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Content lays out under the hidden system bars instead of leaving insets for them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Immersive: hide status/navigation bars.
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        // A swipe shows the bars only briefly; they hide again without leaving immersive mode.
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // Make the root view focusable so D-pad key events have a target.
        window.decorView.isFocusable = true
        window.decorView.isFocusableInTouchMode = true
        setContent { AppScaffold() }
        // Focus is requested after setContent so the decor view already holds the Compose content
        // when it becomes the D-pad key target.
        window.decorView.requestFocus()
    }

    override fun onResume() {
        super.onResume()
        // Re-take window focus on every return to the app.
        window.decorView.post { window.decorView.requestFocus() }
    }
}
