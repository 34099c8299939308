/*
 * Maps a grid index to the key produced for the card at that index.
 */
package vip.bkinopoisk.tv.ui.search

import vip.bkinopoisk.tv.data.TitleCard

class SearchResultsKey(
    private val key: (TitleCard) -> Any,
    private val items: List<TitleCard>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
