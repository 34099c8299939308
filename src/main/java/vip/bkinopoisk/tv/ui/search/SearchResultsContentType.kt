/*
 * Turns a per-card content type function into an index lookup over items.
 */
package vip.bkinopoisk.tv.ui.search

import vip.bkinopoisk.tv.data.TitleCard

class SearchResultsContentType(
    private val contentType: (TitleCard) -> Any?,
    private val items: List<TitleCard>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
