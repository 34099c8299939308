/*
 * Builds each row key from its index and the item at that index.
 */
package vip.bkinopoisk.tv.ui.home

internal class HomeScreenKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
