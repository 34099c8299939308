/*
 * Tests PlayerSession URL building, episode stepping, voice switching and its JSON round trip. The
 * fixture is a two-season serial with 3 and 2 episodes, and it has two voices: one on the current
 * pack and one on a different pack.
 */
package vip.bkinopoisk.tv.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PlayerSessionTest {
    private val k = "http://k/serial/1/h/720p"
    /**
     * This is the suffix that playUrl is expected to append to every URL, films included.
     */
    private val q = "&quality=1080&max_quality=1080&auto_translation=false&lgbt_confirmation=false&lgbt_preview_icon=false"
    private val serial = PlayerSession(
        src = k, isSerial = true, seasonIndex = 1, episode = 2,
        seasons = listOf(SeasonPlayback("a", "S1", "$k?season=1", 3), SeasonPlayback("b", "S2", "$k?season=2", 2)),
        voices = listOf(VoiceOption("v0", "A", k), VoiceOption("v1", "B", "http://k/serial/2/h")),
    )

    @Test fun playUrl() {
        assertEquals("http://k/video/1/h?x=1$q", PlayerSession(src = "http://k/video/1/h?x=1").playUrl())
        // Season index 1 selects S2's URL, and episode 2 is appended before the suffix.
        assertEquals("$k?season=2&episode=2$q", serial.playUrl())
    }

    @Test fun episodeNavCrossesSeasonsAndStopsAtEnds() {
        // Episode 3 is the last of season 0, so stepping next is expected to wrap to episode 1 of
        // season 1, and stepping back returns to it.
        val next = serial.withEpisodeAt(0, 3).nextEpisode()!!
        assertEquals(1 to 1, next.seasonIndex to next.episode)
        val prev = next.prevEpisode()!!
        assertEquals(0 to 3, prev.seasonIndex to prev.episode)
        // The fixture already sits on S2's last episode, 2 of 2, so there is no next episode.
        // Episode 1 of the first season has no previous one.
        assertNull(serial.nextEpisode())
        assertNull(serial.withEpisodeAt(0, 1).prevEpisode())
    }

    @Test fun kodikVoiceGetsOneSeason() {
        // The second voice points to a different pack. Switching is expected to replace the
        // seasons with a single one on that URL at index 0 and to bring episode 9 down to 3.
        val v = serial.copy(episode = 9).withVoiceAt(1)
        assertEquals(listOf("http://k/serial/2/h"), v.seasons.map { it.src })
        assertEquals(listOf(0, 3, 1), listOf(v.seasonIndex, v.episode, v.voiceIndex))
    }

    @Test fun collapsVoiceKeepsSeasons() {
        val c = "http://h/embed/kp/9"
        // Every season and voice here shares one embed/kp URL. Switching voice is therefore
        // expected to keep the seasons, the season index and the episode unchanged.
        val s = serial.copy(src = c, seasons = serial.seasons.map { it.copy(src = c) }, voices = listOf(VoiceOption("c0", "A", c), VoiceOption("c1", "B", c)))
        val v = s.withVoiceAt(1)
        assertEquals(s.seasons, v.seasons)
        assertEquals(listOf(1, 2, 1), listOf(v.seasonIndex, v.episode, v.voiceIndex))
    }

    @Test fun jsonRoundTrip() {
        assertEquals(serial, serial.toJson().toPlayerSessionOrNull())
        // Malformed JSON is expected to give null rather than throw.
        assertNull("{oops".toPlayerSessionOrNull())
    }
}
