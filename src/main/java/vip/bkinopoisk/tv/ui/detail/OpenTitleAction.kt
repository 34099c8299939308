/*
 * Click action that hands the captured title card's id to onOpenTitle.
 */
package vip.bkinopoisk.tv.ui.detail

import vip.bkinopoisk.tv.data.TitleCard

internal class OpenTitleAction(
    private val onOpenTitle: (String) -> Unit,
    private val item: TitleCard,
) : () -> Unit {
    override fun invoke() = onOpenTitle(item.id)
}
