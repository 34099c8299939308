package vip.bkinopoisk.tv.ui.search

import vip.bkinopoisk.tv.data.TitleCard

/**
 * Maps a grid index to the caller's key for that card; index must lie within items.
 */
class `SearchScreenKt$SearchScreen$lambda$33$lambda$32$lambda$31$lambda$30$lambda$29$lambda$28$$inlined$items$default$2`(
    private val key: (TitleCard) -> Any,
    private val items: List<TitleCard>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
