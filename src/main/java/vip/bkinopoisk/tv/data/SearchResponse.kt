/*
 * Search reply body; a missing results key decodes to an empty list.
 */
package vip.bkinopoisk.tv.data

import kotlinx.serialization.Serializable

@Serializable
data class SearchResponse(
    val results: List<SearchItem> = emptyList(),
)
