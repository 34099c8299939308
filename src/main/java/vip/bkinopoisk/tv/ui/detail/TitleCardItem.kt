/*
 * Renders the card at a given index of a fixed list as a PosterCard that opens its title on click.
 */
package vip.bkinopoisk.tv.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import vip.bkinopoisk.tv.data.TitleCard
import vip.bkinopoisk.tv.ui.components.PosterCard

internal class TitleCardItem(
  private val items: List<TitleCard>,
  private val onOpenTitle: (TitleCard) -> Unit,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val card = items[index]
    // Keying remember on the callback and the card reuses one click lambda across recompositions
    // until either changes.
    PosterCard(
      card = card,
      onClick = remember(onOpenTitle, card) { { onOpenTitle(card) } },
    )
  }
}
