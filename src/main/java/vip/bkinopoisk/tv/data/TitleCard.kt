/*
 * Immutable serializable record describing one title for display.
 */
package vip.bkinopoisk.tv.data

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so input missing any key still decodes.
 */
@Serializable
data class TitleCard(
    val id: String = "",
    val title: String = "",
    val query: String = "",
    val poster: String = "",
    val rating: Double = 0.0,
    val year: Int = 0,
    val kind: String = "",
    val genres: List<String> = emptyList(),
    val region: String = "",
)
