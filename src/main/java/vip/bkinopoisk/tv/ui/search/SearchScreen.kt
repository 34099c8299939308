/*
 * Shows the search screen: voice input, back, an on-screen letter and digit keyboard, and the
 * query on the left, with results on the right. Every key builds the new query from the current
 * state and passes it to SearchViewModel.setQuery. The screen then redraws from the model's state
 * flow, showing loading, an error, a no-results message or the poster grid. The grid gets its
 * cells, keys, spans and content types from the small index-to-card classes in this package, and a
 * cell opens details by card id.
 */
package vip.bkinopoisk.tv.ui.search

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import vip.bkinopoisk.tv.data.TitleCard
import vip.bkinopoisk.tv.ui.components.AppBackdrop
import vip.bkinopoisk.tv.ui.theme.ink
import vip.bkinopoisk.tv.ui.theme.mute

/**
 * The 33 letters chunked by 11 give three rows of 11 keys; the digit string adds a fourth row.
 */
private val keyboardRows = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ".chunked(11) + "1234567890"

// Every composable lambda in this file captures a value: the label lambdas that capture nothing
// are the shared ones in SearchButtonLabels.
@Composable
fun SearchScreen(
    onOpenDetail: (String) -> Unit,
    onBack: () -> Unit,
    model: SearchViewModel = viewModel(),
) {
    // Collection pauses while the screen's lifecycle is below STARTED.
    val state by model.state.collectAsStateWithLifecycle()
    // Only a RESULT_OK with a non-blank first match replaces the query. A cancelled or empty
    // recognition keeps the query as it was.
    val voice = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val text = result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        if (result.resultCode == Activity.RESULT_OK && !text.isNullOrBlank()) model.setQuery(text)
    }
    Box(Modifier.fillMaxSize()) {
        AppBackdrop()
        Row(Modifier.fillMaxSize().padding(horizontal = 40.dp, vertical = 22.dp)) {
            Column(Modifier.width(570.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    Button(onClick = {
                        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru-RU")
                        // Without a speech recogniser on the device the button does nothing.
                        runCatching { voice.launch(intent) }
                    }, content = SearchButtonLabels.voice)
                    // onBack is passed as it is, so this button gets no new lambda on
                    // recomposition.
                    Button(onClick = onBack, content = SearchButtonLabels.back)
                }
                // An empty query shows the muted prompt in its place.
                Text(state.query.ifEmpty { "Введите название" }, color = if (state.query.isEmpty()) mute else ink, fontSize = 24.sp)
                for (keys in keyboardRows) {
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        for (key in keys) {
                            // Each key appends to the query held in state, and every press starts
                            // a new search. setQuery cancels the previous one.
                            Button(onClick = { model.setQuery(state.query + key) }) { Text(key.toString(), fontSize = 16.sp) }
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Button(onClick = { model.setQuery(state.query + " ") }, content = SearchButtonLabels.space)
                    // dropLast on an empty query still gives an empty query, so backspace then
                    // just searches for "" again.
                    Button(onClick = { model.setQuery(state.query.dropLast(1)) }, content = SearchButtonLabels.backspace)
                    Button(onClick = { model.setQuery("") }, content = SearchButtonLabels.clear)
                }
            }
            // Takes the width left after the 570dp keyboard column.
            Box(Modifier.weight(1f).fillMaxSize().padding(start = 32.dp), contentAlignment = Alignment.Center) {
                when {
                    // Loading is checked first, so a new search hides an older error. The
                    // no-results text needs at least two non-space characters. For example, a
                    // one-letter query with no results falls through to an empty grid instead.
                    state.loading -> Text("Загрузка…", color = mute, fontSize = 20.sp)
                    state.error != null -> Text(state.error.orEmpty(), color = ink, fontSize = 20.sp)
                    state.results.isEmpty() && state.query.trim().length >= 2 -> Text("Ничего не найдено", color = mute, fontSize = 20.sp)
                    else -> SearchResults(state.results, onOpenDetail)
                }
            }
        }
    }
}

@Composable
private fun SearchResults(results: List<TitleCard>, onOpenDetail: (String) -> Unit) {
    // A cell object is created on each recomposition of SearchResults. It captures this results
    // list and callback.
    val cell: (LazyGridItemScope, Int, Composer, Int) -> Unit =
        SearchResultsCell(results, onOpenDetail)
    // The adaptive 148dp column matches PosterCard's fixed width. The grid fits as many columns as
    // the width allows after the 16dp gaps.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(148.dp),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 48.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // Items are keyed by card id, so a cell's state follows its card when the results change.
        // The ids must be unique, because the grid rejects duplicate keys. Passing changed 0 makes
        // the cell ask the composer whether scope and index changed.
        items(
            count = results.size,
            key = SearchResultsKey({ it.id }, results),
            span = SearchResultsSpan({ GridItemSpan(1) }, results),
            contentType = SearchResultsContentType(
                NoContentType,
                results,
            ),
        ) { index -> cell(this, index, currentComposer, 0) }
    }
}
