/*
 * Builds the TV home screen: a header with the brand, an age badge and a search button, then a
 * loading message, an error with a retry button, or a vertical list of poster shelves. HomeScreen
 * reads state from HomeViewModel in a lifecycle-aware way and reloads the continue-watching
 * entries on every resume. Once loading ends, it tries to focus the first poster through a shared
 * FocusRequester. ShelfBlock wraps each shelf and scrolls the list to it when focus enters. The
 * two poster rows are horizontal lazy lists that return focus to the poster last focused in them,
 * and formatTime turns a second count into clock text.
 */
package vip.bkinopoisk.tv.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import vip.bkinopoisk.tv.data.ContinueEntry
import vip.bkinopoisk.tv.data.PlayerSession
import vip.bkinopoisk.tv.data.TitleCard
import vip.bkinopoisk.tv.ui.components.AppBackdrop
import vip.bkinopoisk.tv.ui.components.BrandMark
import vip.bkinopoisk.tv.ui.theme.age
import vip.bkinopoisk.tv.ui.theme.ink
import vip.bkinopoisk.tv.ui.theme.mute

@Composable
fun HomeScreen(
  onOpenTitle: (String) -> Unit,
  onOpenSearch: () -> Unit,
  onContinuePlay: (PlayerSession) -> Unit,
  model: HomeViewModel = viewModel(factory = HomeViewModel.factory()),
) {
  // The State object itself, not only its delegated value, is handed to the shelf builders below.
  val stateHolder = model.state.collectAsStateWithLifecycle()
  val state by stateHolder
  val primaryFocus = remember { FocusRequester() }
  val listState = rememberLazyListState()
  val lifecycleOwner = LocalLifecycleOwner.current

  // Keyed on the lifecycle owner, so a new owner gets a fresh observer. Every ON_RESUME, including
  // the first one after composition, asks the model to reload the continue entries.
  DisposableEffect(lifecycleOwner) {
    val observer =
      LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) model.reloadContinue()
      }
    lifecycleOwner.lifecycle.addObserver(observer)
    // Whatever this returns is what runs when the effect leaves composition or the owner changes.
    LifecycleObserverDisposable(lifecycleOwner, observer)
  }

  // Reruns only when the entry count or the loading flag changes. Example: coming back from
  // playback with three entries instead of two jumps the list to index 0, where the continue shelf
  // sits.
  LaunchedEffect(state.continueItems.size, state.loading) {
    if (!state.loading && state.continueItems.isNotEmpty()) {
      listState.scrollToItem(0, 0)
    }
  }

  // Фокус на первый плакат: до пяти попыток с паузой 120 мс.
  LaunchedEffect(state.loading, state.continueItems, state.rows) {
    if (state.loading) return@LaunchedEffect
    // Rows whose item lists are all empty count as no content, so no focus is attempted.
    val hasRows = state.continueItems.isNotEmpty() || state.rows.any { it.items.isNotEmpty() }
    if (!hasRows) return@LaunchedEffect
    repeat(5) {
      delay(120)
      // requestFocus throws while the requester is not yet attached to a composed poster, and
      // runCatching turns that into a failed try. The 120 ms delay gives the lazy list time to
      // compose. After five misses, about 600 ms, it stops without an error.
      if (runCatching { primaryFocus.requestFocus() }.isSuccess) return@LaunchedEffect
    }
  }

  Box(Modifier.fillMaxSize()) {
    AppBackdrop()
    Column(Modifier.fillMaxSize().padding(horizontal = 48.dp, vertical = 20.dp)) {
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
      BrandMark(fontSize = 26.sp, logoSize = 34.dp)
      Spacer(Modifier.width(12.dp))
      Text(
        "18+",
        color = ink,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        modifier =
          Modifier
            .background(age, RoundedCornerShape(6.dp))
            .padding(horizontal = 8.dp, vertical = 3.dp),
      )
      // The weighted spacer takes the spare width and pushes the search button to the right edge.
      Spacer(Modifier.weight(1f))
      Button(onClick = onOpenSearch) { Text("Найти") }
    }

    Text(
      "Что смотрим сегодня",
      color = ink,
      fontSize = 28.sp,
      fontWeight = FontWeight.Bold,
      modifier = Modifier.padding(top = 16.dp, bottom = 4.dp),
    )
    Text("Сериалы, фильмы, аниме, дорамы. Без регистрации.", color = mute, fontSize = 15.sp)
    Spacer(Modifier.height(14.dp))

    // Branch order matters. An error screen appears only when there is nothing at all to show, so
    // an error alongside partial data still renders the shelves.
    when {
      state.loading -> {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
          Text("Загрузка…", color = mute, fontSize = 20.sp)
        }
      }
      state.error != null && state.rows.isEmpty() && state.continueItems.isEmpty() -> {
        Column(
          Modifier.fillMaxSize(),
          verticalArrangement = Arrangement.Center,
          horizontalAlignment = Alignment.CenterHorizontally,
        ) {
          Text(state.error ?: "", color = ink, fontSize = 20.sp)
          Spacer(Modifier.height(16.dp))
          Button(onClick = model::refresh) { Text("Повторить") }
        }
      }
      else -> {
        // The large bottom padding leaves room to scroll later shelves up, so the list does not
        // stop at its end.
        LazyColumn(
          state = listState,
          contentPadding = PaddingValues(top = 4.dp, bottom = 240.dp),
          verticalArrangement = Arrangement.spacedBy(24.dp),
          modifier = Modifier.fillMaxSize().focusGroup(),
        ) {
          if (state.continueItems.isNotEmpty()) {
            // When present, this keyed item is always at index 0, ahead of the regular shelves.
            item(key = "continue") {
              // The helper's result is invoked with this item's scope to emit the shelf.
              HomeScreenContinueShelf(listState, stateHolder, primaryFocus, model, onContinuePlay)(this)
            }
          }
          homeScreenShelfItems(state.rows, listState, stateHolder, primaryFocus, onOpenTitle)
        }
      }
    }
    }
  }
}

@Composable
internal fun ShelfBlock(
  listState: LazyListState,
  listIndex: Int,
  title: String,
  subtitle: String? = null,
  content: @Composable () -> Unit,
) {
  val scope = rememberCoroutineScope()
  val density = LocalDensity.current
  // Remembers the previous hasFocus value. Only a false-to-true change scrolls. Moving between
  // posters inside the shelf is true-to-true and does nothing, and leaving the shelf is
  // true-to-false, which arms it again.
  val hadFocus = remember { mutableStateOf(false) }
  val padPx = density.run { 56.dp.roundToPx() }
  Column(
    modifier =
      Modifier
        .fillMaxWidth()
        .focusGroup()
        .onFocusChanged { focus ->
          val gained = focus.hasFocus && !hadFocus.value
          // Updated before the early return so that losing focus also resets the flag.
          hadFocus.value = focus.hasFocus
          if (!gained) return@onFocusChanged
          // Полка, получившая фокус, прокручивается в видимую область.
          scope.launch { ShelfBlockScroll(listState, listIndex, -padPx) }
        }
        .padding(bottom = 12.dp),
  ) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      Text(title, color = ink, fontSize = 22.sp, fontWeight = FontWeight.SemiBold)
      // A null or blank subtitle drops both the text and its spacer.
      if (!subtitle.isNullOrBlank()) {
        Spacer(Modifier.width(12.dp))
        Text(subtitle, color = mute, fontSize = 14.sp)
      }
    }
    Spacer(Modifier.height(6.dp))
    content()
  }
}

@Composable
internal fun TitlePosters(
  items: List<TitleCard>,
  firstFocus: FocusRequester,
  firstPoster: Boolean,
  onClick: (String) -> Unit,
) {
  androidx.compose.foundation.lazy.LazyRow(
    modifier =
      Modifier
        .fillMaxWidth()
        .focusRestorer()
        .focusGroup(),
    contentPadding = PaddingValues(end = 24.dp, bottom = 52.dp, top = 12.dp),
    horizontalArrangement = Arrangement.spacedBy(16.dp),
  ) {
    titlePostersItems(items, firstPoster, onClick, firstFocus)
  }
}

@Composable
internal fun ContinuePosters(
  items: List<ContinueEntry>,
  firstFocus: FocusRequester,
  onClick: (ContinueEntry) -> Unit,
) {
  androidx.compose.foundation.lazy.LazyRow(
    modifier =
      Modifier
        .fillMaxWidth()
        .focusRestorer()
        .focusGroup(),
    contentPadding = PaddingValues(end = 24.dp, bottom = 52.dp, top = 12.dp),
    horizontalArrangement = Arrangement.spacedBy(16.dp),
  ) {
    // Items are keyed by the lambda's entry id and typed per entry. Each cell is built by invoking
    // the helper's result with the item scope and the index.
    items(
      count = items.size,
      key = ContinuePostersKeyLambda({ _, entry -> entry.id }, items),
      contentType = ContinuePostersTypeLambda(items),
    ) { i -> ContinuePostersItemContent(items, onClick, firstFocus)(this, i) }
  }
}

internal fun formatTime(sec: Double): String {
  // The fraction is truncated and negative input is clamped to zero. A NaN input also becomes zero
  // through toInt.
  val t = sec.toInt().coerceAtLeast(0)
  val h = t / 3600
  val m = (t % 3600) / 60
  val s = t % 60
  // Hours appear only when non-zero, and the leading field is not zero-padded. Examples: 3725.9
  // gives 3725, which is "1:02:05", and 125 gives "2:05".
  return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}
