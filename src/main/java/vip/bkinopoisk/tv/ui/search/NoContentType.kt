package vip.bkinopoisk.tv.ui.search

// Default content type: every item has none.
object NoContentType : (Any?) -> Nothing? {
    /**
     * The argument is ignored, so every item gets the same null answer.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
