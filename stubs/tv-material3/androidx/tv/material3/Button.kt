// Stand-in for androidx.tv.material3's Button, which Maven Central does not serve: only what the
// app calls, built on Compose foundation. It takes focus, clicks on DPAD_CENTER and ENTER (and on a
// tap), and shows its focus by colours, its border and its scale.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

class Border(val border: BorderStroke, val shape: Shape = RoundedCornerShape(50))

class ButtonScale internal constructor(val focusedScale: Float)

class ButtonBorder internal constructor(val focusedBorder: Border)

object ButtonDefaults {
    fun scale(focusedScale: Float = 1.1f) = ButtonScale(focusedScale)

    fun border(
        focusedBorder: Border = Border(BorderStroke(2.dp, Color.White)),
    ) = ButtonBorder(focusedBorder)
}

@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    scale: ButtonScale = ButtonDefaults.scale(),
    border: ButtonBorder = ButtonDefaults.border(),
    content: @Composable RowScope.() -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    // The shape, both fill colours and the padding are fixed in this stub, while the library's
    // Button takes them as its shape, colors and contentPadding arguments.
    val shape = RoundedCornerShape(50)
    Row(
        modifier
            .graphicsLayer {
                val s = if (focused) scale.focusedScale else 1f
                scaleX = s
                scaleY = s
            }
            .then(if (focused) Modifier.border(border.focusedBorder.border, border.focusedBorder.shape) else Modifier)
            .background(if (focused) Color(0xFFF2F4F8) else Color(0x33FFFFFF), shape)
            .onKeyEvent {
                val enter = it.key == Key.DirectionCenter || it.key == Key.Enter
                if (enter && it.type == KeyEventType.KeyUp) onClick()
                enter
            }
            .semantics(mergeDescendants = true) {
                role = Role.Button
                onClick { onClick(); true }
            }
            .focusable(interactionSource = interaction)
            .pointerInput(onClick) { detectTapGestures { onClick() } }
            .padding(horizontal = 18.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CompositionLocalProvider(LocalContentColor provides if (focused) Color(0xFF10131A) else Color(0xFFF2F4F8)) {
            content()
        }
    }
}
