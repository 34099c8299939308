package vip.bkinopoisk.tv.ui.detail

import vip.bkinopoisk.tv.data.SeasonTab

/** Item key of the season picker row, built from the index and its season tab. */
internal class SeasonItemKey(
    private val key: (Int, SeasonTab) -> Any,
    private val items: List<SeasonTab>,
) : (Int) -> Any {
    /**
     * Key gets both index and tab; an out-of-range index throws.
     */
    override fun invoke(index: Int) = key(index, items[index])
}
