/*
 * Turns shelf API models into titled UI rows and rewrites player embed URLs by regex and string
 * edits on their query parameters. toRows builds rows from picks and rail, grouping picks by a
 * localized kind label. The URL helpers chain through withQueryParam and withEpisode to set
 * season, episode and quality parameters. URLs that isCollapsEmbed matches get extra s and e
 * parameters and skip the quality edits.
 */
package vip.bkinopoisk.tv.data

import java.util.Locale
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/**
 * Accepts a numeric primitive or a numeric string, so "2019" and 2019 both give 2019; null,
 * objects, arrays and unparsable text give 0.
 */
fun JsonElement?.yearAsInt(): Int {
    val prim = this as? JsonPrimitive ?: return 0
    return prim.intOrNull ?: prim.contentOrNull?.toIntOrNull() ?: 0
}

/**
 * Lowercases with Locale.ROOT so matching does not depend on the device locale; an unknown kind is
 * capitalized, and a blank one becomes "Ещё".
 */
fun kindLabel(kind: String): String = when (kind.lowercase(Locale.ROOT)) {
    "film", "movie", "фильм" -> "Фильмы"
    "serial", "series", "сериал" -> "Сериалы"
    "dorama", "дорама" -> "Дорамы"
    "anime", "аниме" -> "Аниме"
    "cartoon", "мультфильм" -> "Мультфильмы"
    else -> kind.replaceFirstChar { it.uppercase() }.ifBlank { "Ещё" }
}

fun ShelfResponse.toRows(): List<ShelfRow> {
    val rows = mutableListOf<ShelfRow>()
    if (picks.isNotEmpty()) rows.add(ShelfRow("Смотрят сейчас", picks))
    if (rail.isNotEmpty()) rows.add(ShelfRow("Подборка", rail))
    // Kind rows come only from picks, in label order; a label equal to an existing row title is
    // skipped.
    val byKind = picks.groupBy { kindLabel(it.kind) }.filterValues { it.isNotEmpty() }
    for ((label, items) in byKind.entries.sortedBy { it.key }) {
        if (rows.any { it.title == label }) continue
        rows.add(ShelfRow(label, items))
    }
    return rows.filter { it.items.isNotEmpty() }
}

/** Returns the src of the first tab with a non-blank source, or an empty string. */
fun List<PlayerTab>.preferredSrc(preferSerialControl: Boolean): String {
    if (isEmpty()) return ""
    return firstOrNull { it.src.isNotBlank() }?.src.orEmpty()
}

/** Append or update the `episode` query param. */
fun String.withEpisode(episode: Int): String {
    // An episode of 0 or below becomes 1.
    val ep = episode.coerceAtLeast(1)
    // Only a numeric episode value matches, so "episode=abc" stays and a second episode parameter
    // is appended.
    return if (Regex("([?&])episode=\\d+").containsMatchIn(this)) {
        replace(Regex("([?&])episode=\\d+"), "$1episode=$ep")
    } else {
        this + (if (contains("?")) "&" else "?") + "episode=$ep"
    }
}

/** Collaps-style embeds also take `s` and `e` for season and episode. */
fun String.withSeasonAndEpisode(season: Int, episode: Int): String {
    val s = season.coerceAtLeast(1)
    val e = episode.coerceAtLeast(1)
    // With "x?id=5", season 2 and episode 3, this gives "x?id=5&season=2&episode=3".
    var url = withQueryParam("season", s.toString()).withEpisode(e)
    if (url.isCollapsEmbed()) {
        url = url.withQueryParam("s", s.toString()).withQueryParam("e", e.toString())
    }
    return url
}

fun String.isCollapsEmbed(): Boolean =
    lowercase(Locale.ROOT).let { "ortified." in it || "exiim." in it || "collaps." in it || "/embed/kp/" in it }

/** Whether this URL points to a Kodik embed. */
fun String.isKodikEmbed(): Boolean =
    lowercase(Locale.ROOT).let { "kodik" in it || "aniqit" in it }

/** Requests 1080p and turns off auto translation and the LGBT gate; Collaps embeds are returned unchanged. */
fun String.withMaxQuality(): String {
    if (isCollapsEmbed()) return this
    var url = withoutLGBTGate()
    for ((key, value) in listOf(
        "quality" to "1080",
        "max_quality" to "1080",
        "auto_translation" to "false",
        "lgbt_confirmation" to "false",
        "lgbt_preview_icon" to "false",
    )) {
        url = url.withQueryParam(key, value)
    }
    return url
}

/** Removes the LGBT confirmation query params. */
fun String.withoutLGBTGate(): String {
    var url = this
    for (key in listOf("lgbt_confirmation", "lgbt_preview_icon")) {
        // Removes the key, its value and one following &, keeping the leading separator, so
        // "a?lgbt_confirmation=1&b=2" becomes "a?b=2".
        url = url.replace(Regex("([?&])" + Regex.escape(key) + "=[^&]*&?"), "$1")
    }
    // Trims the separator left behind when the removed parameter was last.
    return url.replace(Regex("[?&]$"), "").replace("?&", "?")
}

/**
 * Regex.escape keeps the key literal, and every existing value for that key is replaced; the value
 * is inserted without URL encoding.
 */
fun String.withQueryParam(key: String, value: String): String =
    if (Regex("([?&])" + Regex.escape(key) + "=").containsMatchIn(this)) {
        replace(Regex("([?&])" + Regex.escape(key) + "=[^&]*"), "$1$key=$value")
    } else {
        this + (if (contains("?")) "&" else "?") + "$key=$value"
    }
