/*
 * Draws one poster tile for a TitleCard and reports activation through the caller's onClick. A
 * single remembered interaction source drives focus. The image scale, the blue border and the
 * title colour all read the same focused state. Key, semantics and pointer input each end in the
 * same onClick.
 */
package vip.bkinopoisk.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import vip.bkinopoisk.tv.data.TitleCard
import vip.bkinopoisk.tv.ui.theme.blue
import vip.bkinopoisk.tv.ui.theme.fill
import vip.bkinopoisk.tv.ui.theme.ink
import vip.bkinopoisk.tv.ui.theme.mute

/** A 2:3 poster with the title under it; it takes D-pad focus, shows it, and clicks on DPAD_CENTER or ENTER. */
@Composable
fun PosterCard(card: TitleCard, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Remembered so that the same source survives recomposition. focusable writes focus changes
    // into it, and collectIsFocusedAsState turns them into the focused value below.
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val shape = RoundedCornerShape(12.dp)
    Column(
        modifier
            .width(148.dp)
            .onKeyEvent {
                // Both the down and the up event of centre or Enter are consumed, because the
                // handler returns enter. onClick runs only on KeyUp, so one press clicks once.
                // Other keys are not consumed and go on to D-pad focus movement.
                val enter = it.key == Key.DirectionCenter || it.key == Key.Enter
                if (enter && it.type == KeyEventType.KeyUp) onClick()
                enter
            }
            .semantics(mergeDescendants = true) {
                // mergeDescendants folds the image description and the title text into this node.
                // Because of that, tests find the card by its title and click it with
                // performClick.
                role = Role.Button
                // The semantics click action reports itself handled by returning true.
                onClick { onClick(); true }
            }
            .focusable(interactionSource = interaction)
            .pointerInput(onClick) { detectTapGestures { onClick() } },
    ) {
        // Modifier.scale changes only how the image is drawn, not its layout. A focused card grows
        // by 5% without moving its neighbours in a row or grid.
        AsyncImage(
            model = card.poster,
            contentDescription = card.title,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxWidth()
                .scale(if (focused) 1.05f else 1f)
                .aspectRatio(2f / 3f)
                .then(if (focused) Modifier.border(3.dp, blue, shape) else Modifier)
                .clip(shape)
                .background(fill),
        )
        // Two lines with an ellipsis keep long titles under the fixed 148dp width, so the tiles in
        // a row stay the same height.
        Text(
            card.title,
            modifier = Modifier.padding(top = 6.dp),
            color = if (focused) ink else mute,
            fontSize = 14.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
