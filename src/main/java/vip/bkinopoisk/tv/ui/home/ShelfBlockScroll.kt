/*
 * Animates the list to item listIndex with an offset of raiseCardsPx, catching and dropping any
 * exception the scroll throws.
 */
package vip.bkinopoisk.tv.ui.home

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun ShelfBlockScroll(
    listState: LazyListState,
    listIndex: Int,
    raiseCardsPx: Int,
) {
    runCatching {
        listState.animateScrollToItem(listIndex, raiseCardsPx)
    }
}
