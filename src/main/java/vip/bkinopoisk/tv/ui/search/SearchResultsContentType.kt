package vip.bkinopoisk.tv.ui.search

import vip.bkinopoisk.tv.data.TitleCard

/**
 * Index-based content type lookup; a null from contentType is passed through.
 */
class `SearchScreenKt$SearchScreen$lambda$33$lambda$32$lambda$31$lambda$30$lambda$29$lambda$28$$inlined$items$default$4`(
    private val contentType: (TitleCard) -> Any?,
    private val items: List<TitleCard>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
