/*
 * Adapts an (index, card) key function into the index-only form that lazy items take.
 */
package vip.bkinopoisk.tv.ui.home

import vip.bkinopoisk.tv.data.TitleCard

internal fun TitlePostersKey(
    key: (Int, TitleCard) -> Any,
    items: List<TitleCard>,
): (Int) -> Any = { index -> key(index, items[index]) }
