/*
 * Holds the search screen's state and runs at most one repository search at a time in
 * viewModelScope. It publishes the query, loading flag, results or error through a StateFlow.
 */
package vip.bkinopoisk.tv.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import vip.bkinopoisk.tv.data.KinoRepository

class SearchViewModel(private val repo: KinoRepository = KinoRepository()) : ViewModel() {
    private val _state = MutableStateFlow(SearchUiState())
    val state: StateFlow<SearchUiState> = _state.asStateFlow()
    private var job: Job? = null

    /** The newest query wins: an older search still running is cancelled. */
    fun setQuery(query: String) {
        job?.cancel()
        // The copy keeps the previous results while the new search loads.
        _state.value = _state.value.copy(query = query, loading = true, error = null)
        // Under two letters the repository answers at once with no results.
        job = viewModelScope.launch {
            runCatching { repo.search(query) }
                .onSuccess { _state.value = SearchUiState(query = query, results = it) }
                .onFailure {
                    // A cancelled search leaves state alone, because the newer job owns it.
                    if (it !is CancellationException) {
                        // A failure clears the results. An exception without a message gets the
                        // fixed fallback text.
                        _state.value = SearchUiState(query = query, error = it.message ?: "Не удалось выполнить поиск")
                    }
                }
        }
    }
}
