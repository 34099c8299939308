/*
 * Decodes one search result, mapping snake_case keys and defaulting every field, then converts it
 * into a TitleCard.
 */
package vip.bkinopoisk.tv.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class SearchItem(
    val id: String = "",
    val title: String = "",
    @SerialName("title_orig") val titleOrig: String = "",
    val year: JsonElement? = null,
    val poster: String = "",
    val rating: Double = 0.0,
    @SerialName("type_label") val typeLabel: String = "",
    val description: String = "",
    @SerialName("is_serial") val isSerial: Boolean = false,
) {
    /**
     * titleOrig, description and isSerial are not carried onto the card; typeLabel becomes its
     * kind.
     */
    fun toCard(): TitleCard = TitleCard(
        id = id,
        title = title,
        poster = poster,
        rating = rating,
        year = year.yearAsInt(),
        kind = typeLabel,
    )
}
