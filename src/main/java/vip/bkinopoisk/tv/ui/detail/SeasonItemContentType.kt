/*
 * Reads the season tab at each index, then returns null as its content type.
 */
package vip.bkinopoisk.tv.ui.detail

import vip.bkinopoisk.tv.data.SeasonTab

internal class SeasonItemContentType(
    private val items: List<SeasonTab>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
