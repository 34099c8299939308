/*
 * Serializable season tab that derives its episode count and base source from its parts.
 */
package vip.bkinopoisk.tv.data

import kotlinx.serialization.Serializable

@Serializable
data class SeasonTab(
    val id: String = "",
    val label: String = "",
    val src: String = "",
    val on: Boolean = false,
    val parts: List<SeasonPart> = emptyList(),
) {
    /**
     * Largest lastEpisode across parts; empty parts or values below 1 give 1.
     */
    val episodeCount: Int
        get() = (parts.maxOfOrNull { it.lastEpisode } ?: 1).coerceAtLeast(1)

    /**
     * Uses the first part's src unless it is blank, otherwise the tab's own src.
     */
    val baseSrc: String
        get() = parts.firstOrNull()?.src?.takeIf { it.isNotBlank() } ?: src
}
