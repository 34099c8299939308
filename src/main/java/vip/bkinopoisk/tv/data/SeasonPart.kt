/*
 * Season entry; every field has a default, so any missing key still decodes.
 */
package vip.bkinopoisk.tv.data

import kotlinx.serialization.Serializable

@Serializable
data class SeasonPart(
    val id: String = "",
    val src: String = "",
    val lastEpisode: Int = 0,
)
