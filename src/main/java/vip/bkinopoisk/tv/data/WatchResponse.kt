/*
 * Decodes a watch-page JSON payload with kotlinx.serialization, where every field has a default so
 * absent keys yield empty values rather than a decoding failure.
 */
package vip.bkinopoisk.tv.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The year field is kept as a raw JsonElement, so a JSON number, string or null all decode without
 * error.
 */
@Serializable
data class WatchResponse(
    val id: String = "",
    val title: String = "",
    @SerialName("title_orig") val titleOrig: String = "",
    val year: JsonElement? = null,
    @SerialName("type_label") val typeLabel: String = "",
    @SerialName("is_serial") val isSerial: Boolean = false,
    val poster: String = "",
    val description: String = "",
    val rating: Double = 0.0,
    val genres: List<String> = emptyList(),
    val translation: String = "",
    val translations: List<TranslationTab> = emptyList(),
    val quality: String = "",
    val players: List<PlayerTab> = emptyList(),
    @SerialName("seasons_on") val seasonsOn: Int = -1,
    val seasons: List<SeasonTab> = emptyList(),
    @SerialName("last_season") val lastSeason: Int = 0,
    @SerialName("last_episode") val lastEpisode: Int = 0,
    val similar: List<TitleCard> = emptyList(),
) {
    /**
     * Computed through yearAsInt on every read; having no backing field, it is never written back
     * when serializing.
     */
    val yearInt: Int
        get() = year.yearAsInt()
}
