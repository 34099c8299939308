package vip.bkinopoisk.tv.ui.detail

/** Item key built from the index and the item of the captured list. */
internal class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Key gets both index and item; an out-of-range index throws.
     */
    override fun invoke(index: Int) = key(index, items[index])
}
