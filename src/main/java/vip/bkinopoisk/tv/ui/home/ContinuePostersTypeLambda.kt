package vip.bkinopoisk.tv.ui.home

import vip.bkinopoisk.tv.data.ContinueEntry

internal class ContinuePostersTypeLambda(
    private val items: List<ContinueEntry>,
) : (Int) -> Any? {
    // No content type is set; the item is only looked up.
    override fun invoke(index: Int): Any? {
        // The lookup still throws for an index outside items.
        items[index]
        return null
    }
}
