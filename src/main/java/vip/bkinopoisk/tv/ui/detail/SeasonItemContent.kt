/*
 * Draws one season tab of a lazy row as a TV button that is chosen by its 0-based index and sends
 * that same index to the view model's selectSeason on click.
 */
package vip.bkinopoisk.tv.ui.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import vip.bkinopoisk.tv.data.SeasonTab

/**
 * One button of the season picker row. The first tab carries [seasonFocus], and
 * the buttons can only take focus while the pickers are focusable.
 */
internal class SeasonItemContent(
    private val items: List<SeasonTab>,
    private val vm: DetailViewModel,
    private val seasonFocus: FocusRequester,
    private val pickersFocusable: MutableState<Boolean>,
    private val state: State<DetailUiState>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must fall inside items, so the row's item count has to come from this list.
        val tab = items[i]
        // Seasons compare 0-based, unlike episodes: the third tab (i = 2) is selected when
        // seasonIndex is 2.
        val selected = i == state.value.seasonIndex
        val focusMod = if (i == 0) Modifier.focusRequester(seasonFocus) else Modifier
        Button(
            onClick = { vm.selectSeason(i) },
            modifier = focusMod.focusProperties {
                canFocus = pickersFocusable.value
            },
        ) {
            // The selected tab shows its label after a bullet and in semibold.
            Text(
                if (selected) "● ${tab.label}" else tab.label,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
    }
}
