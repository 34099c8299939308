/*
 * Holds an immutable snapshot of what the player should play (title, season, episode, voice and
 * start position) and builds the playback URL from it. Every change returns a new copy through
 * copy(), with season and episode clamped into the available ranges. nextEpisode and prevEpisode
 * go through withEpisodeAt and roll over season boundaries. withVoiceAt rebuilds the season list
 * in one of two ways, depending on whether the voice or title source passes isCollapsEmbed.
 * playUrl joins the current season's src, falling back to src, with the number from
 * playerSeasonNumber.
 */
package vip.bkinopoisk.tv.data

import kotlinx.serialization.Serializable

/** Состояние плеера. */
@Serializable
data class PlayerSession(
    val titleId: String = "",
    val title: String = "",
    val poster: String = "",
    val rating: Double = 0.0,
    val src: String = "",
    val seasonIndex: Int = 0,
    val episode: Int = 1,
    val seasons: List<SeasonPlayback> = emptyList(),
    val voices: List<VoiceOption> = emptyList(),
    val voiceIndex: Int = 0,
    val voiceName: String = "",
    val startTime: Double = 0.0,
    val isSerial: Boolean = false,
) {
    /**
     * Falls back to 1 when seasonIndex is out of range or the season reports zero or fewer
     * episodes, so episode ranges are never empty.
     */
    val episodeCount: Int
        get() = seasons.getOrNull(seasonIndex)?.episodeCount?.coerceAtLeast(1) ?: 1

    /**
     * A non-serial title with no seasons has episodeCount 1, so navigation is off for it.
     */
    val hasEpisodeNav: Boolean
        get() = isSerial || seasons.isNotEmpty() || episodeCount > 1

    /** URL воспроизведения: src сезона (или тайтла) с сезоном/серией и максимальным качеством. */
    fun playUrl(): String {
        val base = seasons.getOrNull(seasonIndex)?.src?.takeIf { it.isNotBlank() } ?: src
        if (base.isBlank()) return ""
        // Only that film case keeps the bare URL; otherwise season and episode (at least 1) are
        // appended.
        val url = if (!hasEpisodeNav && !isSerial) base
        else base.withSeasonAndEpisode(playerSeasonNumber(base), episode.coerceAtLeast(1))
        return url.withMaxQuality()
    }

    /**
     * Для Collaps — номер сезона по каталогу, иначе индекс сезона + 1.
     * При раздельных паках Kodik — номер из параметра `season` в URL.
     */
    fun playerSeasonNumber(base: String = playBaseSrc()): Int {
        // With no catalogue number, seasonIndex 2 gives season 3.
        if (base.isCollapsEmbed()) {
            val n = seasons.getOrNull(seasonIndex)?.catalogueSeasonNumber()
            if (n != null) return n
            return (seasonIndex + 1).coerceAtLeast(1)
        }
        // Here each season's src carries its own season, so the number comes from its season query
        // parameter, defaulting to 1.
        if (seasons.useDistinctKodikPacks()) {
            return base.queryParamInt("season")?.coerceAtLeast(1) ?: 1
        }
        return (seasonIndex + 1).coerceAtLeast(1)
    }

    fun playBaseSrc(): String =
        seasons.getOrNull(seasonIndex)?.src?.takeIf { it.isNotBlank() } ?: src

    /** true при раздельных паках Kodik. */
    fun keepUiSeasonIndexOnPlayerEvents(): Boolean =
        seasons.useDistinctKodikPacks()

    fun withEpisodeAt(seasonIndex: Int, episode: Int, startTime: Double = 0.0): PlayerSession {
        // With no seasons the upper bound is 0, so idx is 0 and lookups fall back to src and one
        // episode; e.g. index 5 with 3 seasons gives 2, and episode 9 in a 6-episode season gives
        // 6.
        val idx = seasonIndex.coerceIn(0, (seasons.size - 1).coerceAtLeast(0))
        val epCount = seasons.getOrNull(idx)?.episodeCount?.coerceAtLeast(1) ?: 1
        val eps = episode.coerceIn(1, epCount)
        // src is replaced by the season's src, which later withVoiceAt calls test with
        // isCollapsEmbed.
        val baseSrc = seasons.getOrNull(idx)?.src?.takeIf { it.isNotBlank() } ?: src
        return copy(
            src = baseSrc,
            seasonIndex = idx,
            episode = eps,
            startTime = startTime.coerceAtLeast(0.0),
        )
    }

    fun withVoiceAt(index: Int): PlayerSession {
        if (voices.isEmpty()) return this
        // The index is clamped to the last voice. A blank voice src reuses the title src, and if
        // both are blank the session is returned unchanged.
        val idx = index.coerceIn(0, voices.lastIndex)
        val voice = voices[idx]
        val voiceBaseSrc = voice.src.takeIf { it.isNotBlank() } ?: src
        if (voiceBaseSrc.isBlank()) return this

        val voiceUsesCollapsEmbed = voiceBaseSrc.isCollapsEmbed()
        val titleUsesCollapsEmbed = src.isCollapsEmbed()

        // Не Collaps: озвучка получает один сезон со своим src.
        if (!voiceUsesCollapsEmbed && !titleUsesCollapsEmbed) {
            // Uses the largest season, e.g. seasons of 8 and 10 episodes give 10; the episode is
            // clamped into it and startTime resets.
            val voiceEpisodeCount = seasons.maxOfOrNull { it.episodeCount }
                ?.coerceAtLeast(1)
                ?: episodeCount
            val voiceSeason = listOf(
                SeasonPlayback(
                    id = voice.id.ifBlank { voiceBaseSrc.idOfSrc() },
                    label = "Сезон 1",
                    src = voiceBaseSrc,
                    episodeCount = voiceEpisodeCount,
                ),
            )
            return copy(
                src = voiceBaseSrc,
                seasons = voiceSeason,
                seasonIndex = 0,
                episode = episode.coerceIn(1, voiceEpisodeCount),
                voiceIndex = idx,
                voiceName = voice.title,
                startTime = 0.0,
            )
        }

        // Collaps: src озвучки подставляется во все сезоны, позиция сезона и серии сохраняется.
        val voicePlaybackSrc = if (voiceUsesCollapsEmbed) voiceBaseSrc else src
        // Every season gets the same src while seasonIndex and episode stay. With no seasons, a
        // single one is built from titleId and the current episodeCount.
        val alignedSeasons = seasons.map { it.copy(src = voicePlaybackSrc) }
        return copy(
            src = voicePlaybackSrc,
            seasons = alignedSeasons.ifEmpty {
                listOf(
                    SeasonPlayback(
                        id = titleId,
                        label = "Сезон 1",
                        src = voicePlaybackSrc,
                        episodeCount = episodeCount.coerceAtLeast(1),
                    ),
                )
            },
            voiceIndex = idx,
            voiceName = voice.title,
            startTime = 0.0,
        )
    }

    fun nextEpisode(): PlayerSession? {
        if (!hasEpisodeNav) return null
        // After the last episode of the last season there is no next, so null is returned.
        if (episode < episodeCount) return withEpisodeAt(seasonIndex, episode + 1)
        if (seasonIndex < seasons.lastIndex) return withEpisodeAt(seasonIndex + 1, 1)
        return null
    }

    fun prevEpisode(): PlayerSession? {
        if (!hasEpisodeNav) return null
        if (episode > 1) return withEpisodeAt(seasonIndex, episode - 1)
        if (seasonIndex > 0) {
            // Crossing back lands on the previous season's last episode, e.g. season 2 episode 1
            // goes to season 1 episode 10 when it has 10.
            val prevCount = seasons[seasonIndex - 1].episodeCount.coerceAtLeast(1)
            return withEpisodeAt(seasonIndex - 1, prevCount)
        }
        return null
    }
}
