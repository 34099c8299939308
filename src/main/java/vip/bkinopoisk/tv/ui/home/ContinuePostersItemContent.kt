/*
 * Renders the continue-watching item at index i as a 148 dp column holding a poster card and,
 * beneath it, a short line with the episode and the playback time. A click hands the entry back
 * through onClick. Index 0 also carries firstFocus, which ties a shared focus requester to the
 * row's first poster.
 */
package vip.bkinopoisk.tv.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import vip.bkinopoisk.tv.data.ContinueEntry
import vip.bkinopoisk.tv.ui.components.PosterCard
import vip.bkinopoisk.tv.ui.theme.rating

internal class ContinuePostersItemContent(
    private val items: List<ContinueEntry>,
    private val onClick: (ContinueEntry) -> Unit,
    private val firstFocus: FocusRequester,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, so the list that calls this has to be sized from the
        // same list.
        val entry = items[i]
        Column(
            modifier = Modifier.width(148.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            PosterCard(
                card = entry.toCard(),
                onClick = { onClick(entry) },
                modifier = if (i == 0) Modifier.focusRequester(firstFocus) else Modifier,
            )
            val info = buildList {
                if (entry.season > 0 || entry.episode > 0) {
                    // Без номера сезона берётся индекс сезона + 1.
                    val s = if (entry.season > 0) entry.season else entry.seasonIndex + 1
                    // For example, season 0 with seasonIndex 2 and episode 5 gives S3E5, and
                    // season 2 with episode 0 gives S2E1; the floor of 1 also lifts a negative
                    // index.
                    add("S${s.coerceAtLeast(1)}E${entry.episode.coerceAtLeast(1)}")
                }
                if (entry.time > 0) add(formatTime(entry.time))
            }.joinToString(" · ")
            // When there is neither an episode nor a time, info is empty and no Text is emitted,
            // so no padded empty line appears.
            if (info.isNotBlank()) {
                Text(
                    info,
                    color = rating,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(start = 2.dp, top = 4.dp),
                )
            }
        }
    }
}
