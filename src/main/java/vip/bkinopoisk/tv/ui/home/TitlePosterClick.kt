/*
 * Builds a click handler that passes the card's id to onOpenTitle.
 */
package vip.bkinopoisk.tv.ui.home

import vip.bkinopoisk.tv.data.TitleCard

internal fun TitlePosterClick(onOpenTitle: (String) -> Unit, card: TitleCard): () -> Unit = {
    onOpenTitle(card.id)
}
