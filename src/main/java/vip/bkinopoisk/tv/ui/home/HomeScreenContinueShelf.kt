/*
 * Draws the continue-watching shelf as block 0 of listState, using the HomeUiState that is read on
 * each recomposition. The subtitle shows while openingContinue is set. A poster click passes the
 * entry, onContinuePlay and a toast callback to vm.openContinue.
 */
package vip.bkinopoisk.tv.ui.home

import android.widget.Toast
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import vip.bkinopoisk.tv.data.ContinueEntry
import vip.bkinopoisk.tv.data.PlayerSession

internal class HomeScreenContinueShelf(
    private val listState: LazyListState,
    private val state: State<HomeUiState>,
    private val firstPosterFocus: FocusRequester,
    private val vm: HomeViewModel,
    private val onContinuePlay: (PlayerSession) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The context has to be read here because LocalContext is a composition local, which
        // cannot be read inside the click lambda.
        val context = LocalContext.current
        ShelfBlock(
            listState = listState,
            listIndex = 0,
            title = "Продолжить просмотр",
            subtitle = if (state.value.openingContinue) "Открываем…" else null,
        ) {
            // The click lambda is remembered on vm, onContinuePlay and the context, so it is rebuilt
            // only when one of them changes.
            ContinuePosters(
                items = state.value.continueItems,
                firstFocus = firstPosterFocus,
                onClick = remember(vm, onContinuePlay, context) {
                    // Третий колбэк показывает ошибку тостом.
                    { entry: ContinueEntry -> vm.openContinue(entry, onContinuePlay, { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }) }
                },
            )
        }
    }
}
