/*
 * Serializable season record; every field has a default, and the episode count defaults to one.
 */
package vip.bkinopoisk.tv.data

import kotlinx.serialization.Serializable

@Serializable
data class SeasonPlayback(val id: String = "", val label: String = "", val src: String = "", val episodeCount: Int = 1)
