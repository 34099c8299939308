/*
 * Adapts a per-card span function to the grid's scope-and-index form by looking up the card at
 * that index; an index outside items throws.
 */
package vip.bkinopoisk.tv.ui.search

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import vip.bkinopoisk.tv.data.TitleCard

class SearchResultsSpan(
    private val span: LazyGridItemSpanScope.(TitleCard) -> GridItemSpan,
    private val items: List<TitleCard>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span.invoke(scope, items[index])
    }
}
