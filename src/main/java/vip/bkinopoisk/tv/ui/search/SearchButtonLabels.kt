/*
 * Holds the label content for each search button, each emitting a single Text inside a RowScope.
 */
package vip.bkinopoisk.tv.ui.search

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.tv.material3.Text

object SearchButtonLabels {
    /**
     * Kept as vals in an object, so every caller receives the same lambda instance.
     */
    internal val voice: (@Composable RowScope.() -> Unit) = @Composable {
        Text("Голос")
    }

    internal val back: (@Composable RowScope.() -> Unit) = @Composable {
        Text("Назад")
    }

    internal val space: (@Composable RowScope.() -> Unit) = @Composable {
        Text("Пробел")
    }

    internal val backspace: (@Composable RowScope.() -> Unit) = @Composable {
        Text("⌫")
    }

    internal val clear: (@Composable RowScope.() -> Unit) = @Composable {
        Text("Очистить")
    }
}
