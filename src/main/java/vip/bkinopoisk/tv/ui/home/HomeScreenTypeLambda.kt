package vip.bkinopoisk.tv.ui.home

internal class HomeScreenTypeLambda(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // No content type is set; the item is only looked up.
    override fun invoke(index: Int): Any? {
        // The lookup still throws for an index outside items.
        items[index]
        return null
    }
}
