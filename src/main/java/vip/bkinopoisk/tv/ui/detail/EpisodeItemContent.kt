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

/**
 * One button of the episode picker row. Episode numbers are the 1-based item
 * index; the first episode carries [episodeFocus], and the buttons can only take
 * focus while the pickers are focusable.
 */
internal class EpisodeItemContent(
    private val vm: DetailViewModel,
    private val episodeFocus: FocusRequester,
    private val pickersFocusable: MutableState<Boolean>,
    private val state: State<DetailUiState>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Index 0 is episode 1, so episode numbers run from 1 to the item count, matching state's
        // episode.
        val ep = i + 1
        val selected = ep == state.value.episode
        // Only episode 1 holds episodeFocus, so requesting it lands on the first episode, not on
        // the selected one.
        val epFocusMod = if (ep == 1) Modifier.focusRequester(episodeFocus) else Modifier
        Button(
            onClick = { vm.selectEpisode(ep) },
            modifier = epFocusMod.focusProperties {
                // While pickersFocusable is false, D-pad focus cannot land on any episode button.
                canFocus = pickersFocusable.value
            },
        ) {
            Text(
                if (selected) "● $ep" else ep.toString(),
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
    }
}
