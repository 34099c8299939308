/*
 * Loads one title by id as soon as it is created, picks a starting season and episode from saved
 * progress, and publishes the result as DetailUiState through a StateFlow. selectSeason and
 * selectEpisode then change the selection. onStartPlayback turns the current state into a session
 * and records it with the continue store.
 */
package vip.bkinopoisk.tv.ui.detail

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import vip.bkinopoisk.tv.data.ContinueStore
import vip.bkinopoisk.tv.data.KinoRepository
import vip.bkinopoisk.tv.data.PlayerSession
import vip.bkinopoisk.tv.data.TitleCard

class DetailViewModel(
  app: Application,
  private val id: String,
  private val repo: KinoRepository = KinoRepository(),
  private val continueStore: ContinueStore = ContinueStore.get(app),
) : AndroidViewModel(app) {
  private val _state = MutableStateFlow(DetailUiState())
  val state: StateFlow<DetailUiState> = _state.asStateFlow()
  init {
    load()
  }

  fun load() {
    viewModelScope.launch {
      // Resetting to a fresh loading state first drops any earlier error or selection while a
      // reload runs.
      _state.value = DetailUiState(loading = true)
      runCatching { repo.watch(id) }
        .onSuccess { w ->
          val saved = continueStore.get(id)
          // The tabs the screen shows, including those built for serials without listed seasons.
          val effSeasons = DetailUiState(watch = w).seasons
          // A valid saved tab index wins, then the saved 1-based season is converted, then the
          // first tab marked on; for example, seasonIndex 7 and season 2 with 3 tabs gives index
          // 1.
          var season =
            if (effSeasons.size > 1) {
              when {
                saved != null &&
                  saved.seasonIndex in effSeasons.indices -> saved.seasonIndex

                saved != null &&
                  saved.season > 0 &&
                  saved.season <= effSeasons.size -> saved.season - 1

                else -> effSeasons.indexOfFirst { it.on }.coerceAtLeast(0)
              }
            } else {
              0
            }
          // The upper bound is held at 0 or more because coerceIn(0, -1) would throw when there
          // are no tabs.
          season = season.coerceIn(0, (effSeasons.size - 1).coerceAtLeast(0))
          val epMax = effSeasons.getOrNull(season)?.episodeCount?.coerceAtLeast(1) ?: 1
          // A saved episode of 0 or less becomes 1, then it is capped at epMax; saved 12 with 10
          // episodes gives 10.
          var ep = saved?.episode?.takeIf { it > 0 } ?: 1
          ep = ep.coerceIn(1, epMax)
          continueStore.remember(
            TitleCard(
              id = w.id,
              title = w.title,
              poster = w.poster,
              rating = w.rating,
            ),
          )
          // A resume time of one second or less is dropped, so playback starts from the beginning.
          _state.value =
            DetailUiState(
              loading = false,
              watch = w,
              seasonIndex = season,
              episode = ep,
              resumeTime = saved?.time?.takeIf { it > 1.0 } ?: 0.0,
            )
        }.onFailure {
          _state.value = DetailUiState(loading = false, error = it.message ?: "Тайтл не найден")
        }
    }
  }

  fun selectSeason(index: Int) {
    // An out-of-range index leaves the state unchanged; a valid one resets the episode to 1 and
    // clears the resume time.
    _state.update { s ->
      if (index !in s.seasons.indices) return@update s
      s.copy(seasonIndex = index, episode = 1, resumeTime = 0.0)
    }
  }

  fun selectEpisode(episode: Int) {
    _state.update { it.copy(episode = episode.coerceIn(1, it.episodeCount), resumeTime = 0.0) }
  }

  fun onStartPlayback(): PlayerSession? {
    val session = _state.value.toSession() ?: return null
    continueStore.remember(
      TitleCard(
        id = session.titleId,
        title = session.title,
        poster = session.poster,
        rating = session.rating,
      ),
    )
    // The season is stored 1-based next to the 0-based index, which is what both checks in load
    // read back.
    continueStore.progress(
      id = session.titleId,
      episode = session.episode,
      season = session.seasonIndex + 1,
      seasonIndex = session.seasonIndex,
      time = session.startTime,
    )
    continueStore.started(session.titleId)
    return session
  }

  companion object {
    /**
     * Takes the Application from the creation extras and leaves the repository and store at their
     * defaults.
     */
    fun factory(id: String): ViewModelProvider.Factory =
      viewModelFactory {
        initializer {
          DetailViewModel(
            app = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as Application),
            id = id,
          )
        }
      }
  }
}
