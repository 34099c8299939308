/*
 * Builds a PlayerSession from a WatchResponse and converts sessions to and from JSON.
 * toPlayerSession picks a preferred source and derives season tabs through effectiveSeasons.
 * Serials with no tabs get stub tabs instead. The season, episode and voice indices are then
 * clamped into range. Voice options come from translation tabs, deduplicated by title.
 * resumeSession maps a ContinueEntry's saved position back onto a freshly built session.
 */
package vip.bkinopoisk.tv.data

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * ignoreUnknownKeys lets stored JSON with extra fields still decode, and encodeDefaults writes
 * default-valued fields as well.
 */
private val sessionJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

fun PlayerSession.toJson(): String = sessionJson.encodeToString(PlayerSession.serializer(), this)

/**
 * Any decoding failure, such as malformed or mismatched JSON, yields null instead of throwing.
 */
fun String.toPlayerSessionOrNull(): PlayerSession? = runCatching {
    sessionJson.decodeFromString<PlayerSession>(this)
}.getOrNull()

fun WatchResponse.toPlayerSession(
    seasonIndex: Int = 0,
    episode: Int = 1,
    startTime: Double = 0.0,
): PlayerSession {
    // A serial source is requested when the response is marked serial or lists any seasons.
    val preferredSrc = players.preferredSrc(isSerial || seasons.isNotEmpty())
    // In collapsing-embed mode every tab uses preferredSrc instead of its own baseSrc.
    val collapsEmbed = preferredSrc.isCollapsEmbed()
    val rawTabs = effectiveSeasons(preferredSrc)
    val effectiveSeasons = when {
        rawTabs.isNotEmpty() -> rawTabs.map {
            SeasonPlayback(
                id = it.id,
                label = it.label.ifBlank { "Сезон" },
                src = if (collapsEmbed) preferredSrc else it.baseSrc.ifBlank { preferredSrc },
                episodeCount = it.episodeCount.coerceAtLeast(1),
            )
        }
        // Example: lastSeason 3 and lastEpisode 10 give three tabs of ten episodes each, all on
        // preferredSrc. Values of 1 or less become 1.
        isSerial && preferredSrc.isNotBlank() -> stubSeasonTabs(
            id = id,
            src = preferredSrc,
            seasonCount = if (lastSeason > 1) lastSeason else 1,
            episodeCount = if (lastEpisode > 1) lastEpisode else 1,
        )
        else -> emptyList()
    }
    // Example: seasonIndex 5 with three tabs becomes 2, and -1 becomes 0.
    val safeSeason = if (effectiveSeasons.isEmpty()) 0 else seasonIndex.coerceIn(0, effectiveSeasons.lastIndex)
    val episodes = effectiveSeasons.getOrNull(safeSeason)?.episodeCount?.coerceAtLeast(1) ?: 1
    val effectiveSrc = effectiveSeasons.getOrNull(safeSeason)?.src?.ifBlank { preferredSrc } ?: preferredSrc
    val voices = buildVoiceOptions(translations, translation, effectiveSrc.ifBlank { preferredSrc })
    // An unmatched translation makes indexOfFirst return -1, which is raised to 0 so the first
    // voice is selected.
    val voiceIx = voices.indexOfFirst { it.title.equals(translation, ignoreCase = true) }.coerceAtLeast(0)
    return PlayerSession(
        titleId = id,
        title = title,
        poster = poster,
        rating = rating,
        src = effectiveSrc,
        seasonIndex = safeSeason,
        episode = episode.coerceIn(1, episodes),
        seasons = effectiveSeasons,
        voices = voices,
        voiceIndex = voiceIx.coerceIn(0, (voices.size - 1).coerceAtLeast(0)),
        voiceName = voices.getOrNull(voiceIx)?.title.orEmpty(),
        startTime = startTime.coerceAtLeast(0.0),
        isSerial = isSerial || effectiveSeasons.isNotEmpty(),
    )
}

/**
 * Returns "serial-" plus the number from a /serial/N/ or /video/N/ path, or an empty string when
 * nothing matches.
 */
internal fun String.idOfSrc(): String =
    Regex("""/(?:serial|video)/(\d+)/""").find(this)?.groupValues?.getOrNull(1)?.let { "serial-$it" } ?: ""

/** Стабильный ключ серии сериала в KODIK (из любого src). */
fun String.kodikSerialKey(): String =
    Regex("""/(?:serial|video)/(\d+)/""").find(this)?.groupValues?.getOrNull(1).orEmpty()

/**
 * Несколько «сезонов» из-за озвучек, а не реальных сезонов.
 * Если ключи pack'ов сезонов входят в ключи pack'ов озвучек — collapse в «Сезон 1».
 */
fun WatchResponse.effectiveSeasons(primarySrc: String = players.preferredSrc(true)): List<SeasonTab> {
    // Collapsing happens only after every guard passes: lastSeason is at most 1, translations give
    // at least two distinct pack keys, and each season has its own non-empty key found among them.
    // Example: seasons keyed 11 and 12, with translations keyed 11 and 12, become one tab "Сезон
    // 1".
    if (seasons.isEmpty()) return seasons
    if (seasons.size == 1) {
        return listOf(seasons.first().copy(label = "Сезон 1", on = true))
    }
    if (lastSeason > 1) return seasons
    val packKeys = translations.map { it.src.kodikSerialKey() }.filter { it.isNotEmpty() }.toSet()
    if (packKeys.size < 2) return seasons
    val seasonKeys = seasons.map { it.baseSrc.kodikSerialKey() }.filter { it.isNotEmpty() }
    if (seasonKeys.size != seasons.size || seasonKeys.toSet().size != seasons.size) return seasons
    if (!seasonKeys.all { it in packKeys }) return seasons
    return listOf(seasons.first().copy(label = "Сезон 1", on = true))
}

/** Номер сезона каталога: из суффикса id «-sN» или из первого числа в label. */
fun SeasonPlayback.catalogueSeasonNumber(): Int? =
    Regex("""-s(\d+)$""", RegexOption.IGNORE_CASE).find(id)?.groupValues?.getOrNull(1)?.toIntOrNull()?.takeIf { it > 0 }
        ?: Regex("""(\d+)""").find(label)?.groupValues?.getOrNull(1)?.toIntOrNull()?.takeIf { it > 0 }

/** Несколько pack'ов разных сезонов под «озвучками» (один список, несколько serial/id). */
fun List<SeasonPlayback>.useDistinctKodikPacks(): Boolean {
    // Blank keys are ignored, so tabs without a recognisable path never count as separate packs.
    if (size <= 1) return false
    val packs = map { it.src.kodikSerialKey() }.filter { it.isNotEmpty() }
    return packs.distinct().size > 1
}

/**
 * Only a digit value matches, and the key is regex-escaped so it is matched literally. Example:
 * "?s=2&episode=5" with key "episode" gives 5.
 */
fun String.queryParamInt(key: String): Int? =
    Regex("""[?&]${Regex.escape(key)}=(\d+)""").find(this)?.groupValues?.getOrNull(1)?.toIntOrNull()

private fun stubSeasonTabs(id: String, src: String, seasonCount: Int, episodeCount: Int): List<SeasonPlayback> {
    // At most 40 tabs and 500 episodes per tab are produced, however large the counts are.
    val n = seasonCount.coerceIn(1, 40)
    val eps = episodeCount.coerceIn(1, 500)
    return (1..n).map { SeasonPlayback(id = id, label = "Сезон $it", src = src, episodeCount = eps) }
}

private fun buildVoiceOptions(
    tabs: List<TranslationTab>,
    currentTitle: String,
    currentSrc: String,
): List<VoiceOption> {
    // Insertion order is kept, and putIfAbsent keeps only the first tab per lowercased title, so
    // "Dub" and "dub" yield one option.
    val seen = LinkedHashMap<String, VoiceOption>()
    for (tab in tabs) {
        val title = tab.title.trim()
        val src = tab.src.trim()
        if (title.isEmpty() || src.isEmpty()) continue
        seen.putIfAbsent(title.lowercase(), VoiceOption(id = tab.id, title = title, src = src))
    }
    // The current translation becomes the only option, used only when no tab had both a title and
    // a src.
    if (seen.isEmpty() && currentTitle.isNotBlank() && currentSrc.isNotBlank()) {
        val key = currentTitle.lowercase()
        seen[key] = VoiceOption(title = currentTitle, src = currentSrc)
    }
    return seen.values.toList()
}

fun ContinueEntry.resumeSession(watch: WatchResponse): PlayerSession {
    val tabs = watch.effectiveSeasons()
    // Counts the session's seasons, which serials without listed seasons get from lastSeason.
    val count = watch.toPlayerSession().seasons.size
    // The zero-based seasonIndex is tried first, then the one-based season, then the tab marked
    // on. Example: count 3, seasonIndex -1 and season 2 give index 1.
    val seasonIx = when {
        count <= 1 -> 0
        seasonIndex in 0 until count -> seasonIndex
        season in 1..count -> season - 1
        else -> tabs.indexOfFirst { it.on }.coerceAtLeast(0)
    }
    return watch.toPlayerSession(
        seasonIndex = seasonIx,
        episode = episode.takeIf { it > 0 } ?: 1,
        startTime = time,
    )
}
