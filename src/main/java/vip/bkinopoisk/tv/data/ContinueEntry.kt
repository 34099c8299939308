package vip.bkinopoisk.tv.data

import kotlinx.serialization.Serializable

/** In-progress / watched entry. Every field defaults so a partially-populated
 *  object still deserializes. */
@Serializable
data class ContinueEntry(
    val id: String = "",
    val title: String = "",
    val poster: String = "",
    val rating: Double = 0.0,
    val started: Boolean = false,
    val done: Boolean = false,
    val episode: Int = 0,
    val season: Int = 0,
    val seasonIndex: Int = 0,
    val time: Double = 0.0,
    val at: Long = 0,
) {
    /** Adapt to the shared card model; the poster is the cover. */
    fun toCard() = TitleCard(id, title, poster = poster, rating = rating)
}
