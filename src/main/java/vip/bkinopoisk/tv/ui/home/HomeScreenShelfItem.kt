package vip.bkinopoisk.tv.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester

import vip.bkinopoisk.tv.data.ShelfRow

internal fun LazyListScope.homeScreenShelfItems(
    items: List<ShelfRow>,
    listState: LazyListState,
    stateDelegate: State<HomeUiState>,
    firstPosterFocus: FocusRequester,
    onOpenTitle: (String) -> Unit,
) {
    itemsIndexed(
        items = items,
    ) { i, row ->
        // The "continue watching" row, when present, sits before the shelves in the list.
        val posterFocusRowIndex = if (stateDelegate.value.continueItems.isEmpty()) 0 else 1
        // listIndex is the position in the whole list: when continue items exist, shelf 0 is list
        // item 1 and shelf 2 is item 3.
        ShelfBlock(
            listState = listState,
            listIndex = posterFocusRowIndex + i,
            title = row.title,
        ) {
            // shelfIndex keeps the shelf's own position, without that offset.
            HomeScreenRowContent(
                row = row,
                firstPosterFocus = firstPosterFocus,
                shelfIndex = i,
                onOpenTitle = onOpenTitle,
                stateDelegate = stateDelegate,
            )
        }
    }
}
