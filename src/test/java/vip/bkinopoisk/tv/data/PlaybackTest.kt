/*
 * Tests how a WatchResponse becomes effective seasons, a PlayerSession, a resumed session and
 * shelf rows. The fixture is a serial whose three seasons are each a separate voice pack, and each
 * season has one part of 10 episodes.
 */
package vip.bkinopoisk.tv.data

import org.junit.Assert.assertEquals
import org.junit.Test

class PlaybackTest {
    private fun pack(n: Int) = "http://k/serial/$n/h/720p"

    // Three seasons, each one its own voice pack.
    private fun packs(lastSeason: Int) = WatchResponse(
        isSerial = true, lastSeason = lastSeason,
        players = listOf(PlayerTab(src = pack(1))),
        translations = (1..3).map { TranslationTab("t$it", "V$it", pack(it)) },
        seasons = (1..3).map { SeasonTab("s$it", "Пак $it", pack(it), parts = listOf(SeasonPart(src = pack(it) + "?season=1", lastEpisode = 10))) },
    )

    @Test fun voicePacksMergeUnlessLastSeasonAboveOne() {
        // With lastSeason 1, the three packs are expected to merge into a single season that keeps
        // the first id and is relabelled "Сезон 1". With lastSeason 2, they stay as three seasons.
        val merged = packs(1).effectiveSeasons()
        assertEquals(listOf("s1" to "Сезон 1"), merged.map { it.id to it.label })
        assertEquals(3, packs(2).effectiveSeasons().size)
    }

    @Test fun sessionVoicesFromTranslations() {
        // Translation "v2" is expected to select V2 at index 1, even though the ids are t1 to t3.
        // Season index 1 selects the second pack's part URL.
        val s = packs(2).copy(translation = "v2").toPlayerSession(seasonIndex = 1, episode = 4)
        assertEquals(listOf("V1", "V2", "V3"), s.voices.map { it.title })
        assertEquals(1 to "V2", s.voiceIndex to s.voiceName)
        assertEquals(pack(2) + "?season=1", s.src)
    }

    @Test fun resumeUsesSavedIndexElseSeasonNumber() {
        // A saved index of 2 is in range for three seasons, so it is kept.
        assertEquals(2, ContinueEntry(seasonIndex = 2, season = 1).resumeSession(packs(2)).seasonIndex)
        // Index 9 is out of range, so the saved season number 2 is used instead and becomes index
        // 1.
        assertEquals(1, ContinueEntry(seasonIndex = 9, season = 2).resumeSession(packs(2)).seasonIndex)
        // Seasons built from lastSeason when the server lists none.
        val unlisted = WatchResponse(isSerial = true, lastSeason = 2, lastEpisode = 16, players = listOf(PlayerTab(src = pack(1))))
        // With no listed seasons, lastSeason 2 gives two built seasons. The saved index 1 and
        // episode 5 are both expected to carry over.
        assertEquals(1 to 5, ContinueEntry(seasonIndex = 1, season = 2, episode = 5).resumeSession(unlisted).let { it.seasonIndex to it.episode })
    }

    @Test fun shelfRows() {
        fun c(id: String, kind: String) = TitleCard(id, "t", kind = kind)
        val rows = ShelfResponse(
            picks = listOf(c("1", "serial"), c("2", "film"), c("3", "подборка")),
            rail = listOf(c("4", "film")),
        ).toRows()
        // Four rows are expected in this order, and the second row, Подборка, holds the rail's
        // card "4".
        assertEquals(listOf("Смотрят сейчас", "Подборка", "Сериалы", "Фильмы"), rows.map { it.title })
        assertEquals(listOf("4"), rows[1].items.map { it.id })
    }
}
