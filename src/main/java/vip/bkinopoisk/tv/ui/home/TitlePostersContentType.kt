/*
 * Gives every poster a null content type, though reading items[index] still fails for an index
 * outside the list.
 */
package vip.bkinopoisk.tv.ui.home

import vip.bkinopoisk.tv.data.TitleCard

internal fun TitlePostersContentType(items: List<TitleCard>): (Int) -> Any? = { index -> items[index]; null }
