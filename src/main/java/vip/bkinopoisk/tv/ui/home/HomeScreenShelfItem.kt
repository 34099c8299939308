/*
 * Adds one lazy-list item per shelf row and wraps each in a ShelfBlock that receives the row's
 * absolute list index. The continue-watching state decides whether that index is shifted by one.
 * The block's content comes from ShelfRowPostersContent, which returns a composable that is
 * invoked at once.
 */
package vip.bkinopoisk.tv.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

import vip.bkinopoisk.tv.data.ShelfRow

internal fun LazyListScope.homeScreenShelfItems(
    items: List<ShelfRow>,
    listState: LazyListState,
    state: State<HomeUiState>,
    firstPosterFocus: FocusRequester,
    onOpenTitle: (String) -> Unit,
) {
    items(
        count = items.size,
        key = HomeScreenKeyLambda({ _, row -> (row as ShelfRow).title }, items),
        contentType = HomeScreenTypeLambda(items),
    ) { i ->
        val row = items[i]
        // The "continue watching" row, when present, sits before the shelves in the list.
        val firstShelfListIndex = if (state.value.continueItems.isEmpty()) 0 else 1
        // For example, with continue items present, shelf i = 0 gets listIndex 1 and shelf i = 2
        // gets 3; with none, they get 0 and 2.
        ShelfBlock(
            listState = listState,
            listIndex = firstShelfListIndex + i,
            title = row.title,
        ) {
            // rowIndex keeps the shelf's own position, without that offset.
            ShelfRowPostersContent(
                row = row,
                firstPosterFocus = firstPosterFocus,
                rowIndex = i,
                onOpenTitle = onOpenTitle,
                state = state,
            )()
        }
    }
}
