package vip.bkinopoisk.tv.ui.search

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.tv.material3.Text

/**
 * Button labels kept as shared composable lambdas, so each is built once and passing them in never
 * counts as a changed argument.
 */
object `ComposableSingletons$SearchScreenKt` {
    internal val lambda_1: (@Composable RowScope.() -> Unit) = @Composable {
        Text("Голос")
    }

    internal val lambda_2: (@Composable RowScope.() -> Unit) = @Composable {
        Text("Назад")
    }

    internal val lambda_3: (@Composable RowScope.() -> Unit) = @Composable {
        Text("Пробел")
    }

    internal val lambda_4: (@Composable RowScope.() -> Unit) = @Composable {
        Text("⌫")
    }

    internal val lambda_5: (@Composable RowScope.() -> Unit) = @Composable {
        Text("Очистить")
    }
}
