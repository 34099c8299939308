/*
 * Turns a list index into a key by passing the index and its entry to key.
 */
package vip.bkinopoisk.tv.ui.home

import vip.bkinopoisk.tv.data.ContinueEntry

internal class ContinuePostersKeyLambda(
    private val key: (Int, ContinueEntry) -> Any,
    private val items: List<ContinueEntry>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
