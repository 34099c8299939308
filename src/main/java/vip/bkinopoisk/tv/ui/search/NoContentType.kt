package vip.bkinopoisk.tv.ui.search

// Default content type: every item has none.
object `SearchScreenKt$SearchScreen$lambda$33$lambda$32$lambda$31$lambda$30$lambda$29$lambda$28$$inlined$items$default$1` : (Any?) -> Nothing? {
    /**
     * The argument is ignored, so every item gets the same null answer.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
