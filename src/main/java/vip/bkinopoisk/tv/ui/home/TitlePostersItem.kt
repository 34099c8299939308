/*
 * Adds one poster item per card, keyed by the card's id. When attachFirstFocus is set, only the
 * first poster carries the shared focus requester.
 */
package vip.bkinopoisk.tv.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import vip.bkinopoisk.tv.data.TitleCard
import vip.bkinopoisk.tv.ui.components.PosterCard

internal fun LazyListScope.titlePostersItems(
    items: List<TitleCard>,
    attachFirstFocus: Boolean,
    onOpenTitle: (String) -> Unit,
    firstFocus: FocusRequester,
) {
    items(
        count = items.size,
        key = TitlePostersKey({ _, card -> card.id }, items),
        contentType = TitlePostersContentType(items),
    ) { index ->
        val card = items[index]
        // Only index 0 takes firstFocus, so a focus request through it lands on this row's first
        // poster.
        val attachFirst = attachFirstFocus && index == 0
        // Keyed on onOpenTitle and card, the same handler object survives recompositions until
        // either one changes.
        val onClick = remember(onOpenTitle, card) { TitlePosterClick(onOpenTitle, card) }
        PosterCard(
            card = card,
            onClick = onClick,
            modifier = if (attachFirst) Modifier.focusRequester(firstFocus) else Modifier,
        )
    }
}
