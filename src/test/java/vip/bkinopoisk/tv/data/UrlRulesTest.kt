/*
 * Tests the string extensions that add season, episode and quality parameters to player URLs.
 */
package vip.bkinopoisk.tv.data

import org.junit.Assert.assertEquals
import org.junit.Test

class UrlRulesTest {
    @Test fun seasonAndEpisode() {
        assertEquals("http://k/serial/1/a?season=2&episode=1", "http://k/serial/1/a".withSeasonAndEpisode(2, 0))
        // Episode 0 and season -1 are both expected to become 1. Embed/kp URLs also get s and e
        // copies of the values.
        assertEquals("http://h/embed/kp/9?season=1&episode=3&s=1&e=3", "http://h/embed/kp/9".withSeasonAndEpisode(-1, 3))
    }

    @Test fun maxQualityReaddsGateAsFalse() {
        assertEquals(
            "http://k/v?x=1&quality=1080&max_quality=1080&auto_translation=false&lgbt_confirmation=false&lgbt_preview_icon=false",
            "http://k/v?lgbt_confirmation=true&x=1&lgbt_preview_icon=1".withMaxQuality(),
        )
        val c = "http://h/embed/kp/9?s=1"
        // A URL under embed/kp is expected back unchanged.
        assertEquals(c, c.withMaxQuality())
    }

    @Test fun episodeReplacesOrAppends() {
        assertEquals("u?season=1&episode=7", "u?season=1&episode=3".withEpisode(7))
        // withEpisode is expected to replace an existing episode value and to append one when the
        // URL has none.
        assertEquals("u?season=1&episode=7", "u?season=1".withEpisode(7))
    }
}
