/*
 * Reads the item at each index of the captured list, then returns null as its content type.
 */
package vip.bkinopoisk.tv.ui.detail

internal class IndexedItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
