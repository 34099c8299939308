/*
 * Immutable search snapshot; defaults describe an empty, idle search without error.
 */
package vip.bkinopoisk.tv.ui.search

import vip.bkinopoisk.tv.data.TitleCard

data class SearchUiState(
    val query: String = "",
    val loading: Boolean = false,
    val results: List<TitleCard> = emptyList(),
    val error: String? = null,
)
