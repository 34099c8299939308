/*
 * Holds the home screen state, which starts as loading with empty lists and no error.
 */
package vip.bkinopoisk.tv.ui.home

import vip.bkinopoisk.tv.data.ContinueEntry
import vip.bkinopoisk.tv.data.ShelfRow

data class HomeUiState(
    val loading: Boolean = true,
    val continueItems: List<ContinueEntry> = emptyList(),
    val rows: List<ShelfRow> = emptyList(),
    val error: String? = null,
    val openingContinue: Boolean = false,
)
