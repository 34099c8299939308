/*
 * Holds the detail screen's state and derives everything else from the loaded watch response and
 * the selected season and episode: the season tabs, the selected tab and its episode count,
 * visibility flags and a playable session. Each derived value is recomputed on every access, so
 * copying the state with new indices updates them with no extra bookkeeping.
 */
package vip.bkinopoisk.tv.ui.detail

import vip.bkinopoisk.tv.data.PlayerSession
import vip.bkinopoisk.tv.data.SeasonPart
import vip.bkinopoisk.tv.data.SeasonTab
import vip.bkinopoisk.tv.data.WatchResponse
import vip.bkinopoisk.tv.data.effectiveSeasons
import vip.bkinopoisk.tv.data.preferredSrc
import vip.bkinopoisk.tv.data.toPlayerSession

data class DetailUiState(
  val loading: Boolean = true,
  val watch: WatchResponse? = null,
  val error: String? = null,
  val seasonIndex: Int = 0,
  val episode: Int = 1,
  val resumeTime: Double = 0.0,
) {
  val seasons: List<SeasonTab>
    get() {
      val w = watch ?: return emptyList()
      val eff = w.effectiveSeasons()
      if (eff.isNotEmpty()) return eff
      // Serials without listed seasons get one tab per season built from the preferred source
      if (w.isSerial) {
        val baseSrc = w.players.preferredSrc(preferSerialControl = true)
        if (baseSrc.isBlank()) return emptyList()
        // For example, lastSeason 3 and lastEpisode 10 give three tabs, each with one 10-episode
        // part on the same source, and only the first marked on; a lastSeason of 0 or 1 gives a
        // single tab.
        return (1..(if (w.lastSeason > 1) w.lastSeason else 1)).map { s ->
          SeasonTab(
            id = "${w.id}-s$s",
            label = "Сезон $s",
            src = baseSrc,
            on = s == 1,
            parts = listOf(
              SeasonPart("${w.id}-s$s", baseSrc, if (w.lastEpisode > 1) w.lastEpisode else 1),
            ),
          )
        }
      }
      return emptyList()
    }

  val selectedSeason: SeasonTab?
    get() = seasons.getOrNull(seasonIndex)

  /**
   * Never below 1: a missing tab or a count of zero or less both yield 1, and selectEpisode uses
   * this as the upper bound of coerceIn.
   */
  val episodeCount: Int
    get() = selectedSeason?.episodeCount?.coerceAtLeast(1) ?: 1

  val showSeasons: Boolean
    get() = seasons.isNotEmpty()

  val showEpisodes: Boolean
    get() = (watch?.isSerial == true || seasons.isNotEmpty()) && episodeCount >= 1

  fun toSession(): PlayerSession? {
    val w = watch ?: return null
    val s = w.toPlayerSession(seasonIndex, episode, resumeTime)
    // A session whose play URL is blank counts as nothing to play, so playUrl then falls back to
    // an empty string.
    return if (s.playUrl().isNotBlank()) s else null
  }

  val playUrl: String
    get() = toSession()?.playUrl() ?: ""
}
