/*
 * Shows one shelf row's titles as posters. firstPoster is true only for row 0 while there are no
 * continue entries, because otherwise the continue shelf's first poster already holds firstFocus.
 */
package vip.bkinopoisk.tv.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import vip.bkinopoisk.tv.data.ShelfRow

internal class ShelfRowPostersContent(
    private val row: ShelfRow,
    private val firstPosterFocus: FocusRequester,
    private val rowIndex: Int,
    private val onOpenTitle: (String) -> Unit,
    private val state: State<HomeUiState>,
) {
    @Composable
    operator fun invoke() {
        TitlePosters(
            items = row.items,
            firstFocus = firstPosterFocus,
            firstPoster = state.value.continueItems.isEmpty() && rowIndex == 0,
            onClick = onOpenTitle,
        )
    }
}
