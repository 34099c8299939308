/*
 * Keeps the home screen's UI state in one StateFlow. On creation and on each refresh, it loads
 * shelf rows from the repository and unfinished entries from the continue store. Opening a
 * continue entry fetches a watch response and builds a resume session from it. It then records
 * progress and a start in the store and passes the session to the caller. The openingContinue flag
 * blocks overlapping opens and is carried across refreshes.
 */
package vip.bkinopoisk.tv.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import vip.bkinopoisk.tv.data.ContinueEntry
import vip.bkinopoisk.tv.data.ContinueStore
import vip.bkinopoisk.tv.data.KinoRepository
import vip.bkinopoisk.tv.data.PlayerSession
import vip.bkinopoisk.tv.data.resumeSession

class HomeViewModel(
    app: Application,
    private val repo: KinoRepository = KinoRepository(),
    private val continueStore: ContinueStore = ContinueStore.get(app),
) : AndroidViewModel(app) {

    private val _state = MutableStateFlow(HomeUiState())
    val state: StateFlow<HomeUiState> = _state.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // Continue items are published before the network call, so they show while loading,
            // and copy keeps the previously loaded rows on screen meanwhile.
            _state.value = _state.value.copy(loading = true, error = null, continueItems = continueStore.unfinished())
            // Both outcomes build a fresh state, which drops old rows or errors, but
            // openingContinue is copied over so a refresh during an open does not clear the guard.
            runCatching { repo.shelfRows() }
                .onSuccess { rows ->
                    _state.value = HomeUiState(loading = false, rows = rows, continueItems = continueStore.unfinished(), openingContinue = _state.value.openingContinue)
                }
                .onFailure { error ->
                    _state.value = HomeUiState(
                        loading = false,
                        error = error.message ?: "Не удалось загрузить полку",
                        continueItems = continueStore.unfinished(),
                        openingContinue = _state.value.openingContinue,
                    )
                }
        }
    }

    fun reloadContinue() {
        _state.value = _state.value.copy(continueItems = continueStore.unfinished())
    }

    fun openContinue(
        entry: ContinueEntry,
        onReady: (PlayerSession) -> Unit,
        onError: (String) -> Unit,
    ) {
        // The check runs before launching, so a repeated tap while an open is in flight is
        // ignored.
        if (_state.value.openingContinue) return
        viewModelScope.launch {
            _state.value = _state.value.copy(openingContinue = true)
            val result = runCatching { repo.watch(entry.id) }
            result.onSuccess { response ->
                val session = entry.resumeSession(response)
                // A blank play URL is treated as failure, and nothing is written to the store.
                // Season is seasonIndex plus one, so index 0 is stored as season 1.
                if (session.playUrl().isNotBlank()) {
                    // Arguments: id, episode, season, season index, start position
                    continueStore.progress(
                        entry.id,
                        session.episode,
                        session.seasonIndex + 1,
                        session.seasonIndex,
                        session.startTime,
                    )
                    continueStore.started(entry.id)
                    onReady(session)
                } else {
                    onError("Плеер недоступен")
                }
            }.onFailure { error ->
                onError(error.message ?: "Не удалось открыть")
            }
            // Runs after success or failure, clearing the guard and re-reading unfinished entries
            // so the list reflects the progress just saved.
            _state.value = _state.value.copy(openingContinue = false, continueItems = continueStore.unfinished())
        }
    }

    companion object {
        /**
         * Takes the Application from the creation extras and leaves the repository and store at
         * their defaults.
         */
        fun factory(): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                HomeViewModel(
                    app = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as Application),
                )
            }
        }
    }
}
