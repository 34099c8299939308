/*
 * Shows the detail page for one title, with a brand header, the poster and play area, optional
 * season and episode pickers, and a scrollable block holding the description and similar titles.
 * Screen state comes from DetailViewModel through a lifecycle-aware collection. A LaunchedEffect
 * keyed on the title id and play URL scrolls the page to the top, moves focus to the play button,
 * and only then turns on a shared pickersFocusable flag. That flag's MutableState and the
 * collected State holder are both handed to the season and episode item content. A play click asks
 * the model for a PlayerSession and passes it to onPlay only when the result is non-null.
 */
package vip.bkinopoisk.tv.ui.detail

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Border
import androidx.tv.material3.ButtonDefaults
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import vip.bkinopoisk.tv.data.PlayerSession
import vip.bkinopoisk.tv.data.TitleCard
import vip.bkinopoisk.tv.ui.components.AppBackdrop
import vip.bkinopoisk.tv.ui.components.BrandMark
import vip.bkinopoisk.tv.ui.theme.age
import vip.bkinopoisk.tv.ui.theme.fill
import vip.bkinopoisk.tv.ui.theme.ink
import vip.bkinopoisk.tv.ui.theme.mute
import vip.bkinopoisk.tv.ui.theme.rating

@Composable
fun DetailScreen(
    id: String,
    onPlay: (PlayerSession) -> Unit,
    onOpenTitle: (String) -> Unit,
    onOpenSearch: () -> Unit,
    onBack: () -> Unit,
    // Keyed by id: opening a similar title reuses the back stack entry (launchSingleTop) with a new id.
    model: DetailViewModel = viewModel(key = id, factory = DetailViewModel.factory(id)),
) {
    // The State object is kept alongside the delegated value because the picker item content
    // receives stateHolder itself rather than a snapshot of the current state.
    val stateHolder = model.state.collectAsStateWithLifecycle()
    val state by stateHolder
    val watch = state.watch
    val playFocus = remember { FocusRequester() }
    val episodeFocus = remember { FocusRequester() }
    val seasonFocus = remember { FocusRequester() }
    // Keyed on watch?.id, so each newly loaded title gets a fresh MutableState starting at false.
    // This same state object is passed to both picker rows.
    val pickersFocusableState = remember(watch?.id) { mutableStateOf(false) }
    var pickersFocusable by pickersFocusableState
    // This scroll state drives the description column, and the effect below resets it to the top
    // on each title or URL change.
    val pageScroll = rememberScrollState()

    // После загрузки тайтла ставим фокус на «Смотреть», затем включаем пикеры.
    // Если ссылки на воспроизведение нет, автофокус пропускается.
    androidx.compose.runtime.LaunchedEffect(watch?.id, state.playUrl) {
        // The flag is reset before any early return, so whenever the title or URL changes the
        // pickers start out disabled again.
        pickersFocusable = false
        pageScroll.scrollTo(0) // скролл наверх
        // The title is null while loading or after an error. The effect reruns once watch?.id
        // changes to a real id.
        if (watch == null) return@LaunchedEffect
        // A blank URL means no play button is composed (see playable below), so there is nothing
        // to focus and the flag stays false for this title.
        if (state.playUrl.isBlank()) return@LaunchedEffect
        // requestFocus падает, пока узел ещё не прикреплён — ждём кадр и повторяем
        repeat(8) {
            withFrameNanos { }
            delay(40)
            // runCatching swallows the exception thrown while the button's node is not yet
            // attached. Only a successful request ends the loop early.
            if (runCatching { playFocus.requestFocus() }.isSuccess) {
                // After focus lands on the button, the pickers are enabled only after a further 80
                // ms pause.
                delay(80)
                pickersFocusable = true // фокус уже на кнопке
                return@LaunchedEffect
            }
        }
        // This is reached only after all eight attempts fail. The pickers are enabled anyway so
        // they do not stay disabled for this title.
        pickersFocusable = true
    }

    // The Box stacks the content Column over AppBackdrop, which is drawn first and so sits behind
    // it.
    Box(Modifier.fillMaxSize()) {
        AppBackdrop()
        Column(Modifier.fillMaxSize().padding(horizontal = 40.dp, vertical = 22.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                BrandMark(fontSize = 24.sp, logoSize = 32.dp)
                Spacer(Modifier.width(10.dp))
                Text(
                    "18+",
                    modifier = Modifier
                        .background(age, RoundedCornerShape(6.dp))
                        .padding(horizontal = 7.dp, vertical = 2.dp),
                    color = ink,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The weighted spacer takes all free width, pushing the Search and Back buttons to
                // the right edge.
                Spacer(Modifier.weight(1f))
                Button(onClick = onOpenSearch) { Text("Поиск") }
                Spacer(Modifier.width(10.dp))
                Button(onClick = onBack) { Text("Назад") }
            }
            Spacer(Modifier.height(18.dp))
            // Branch order matters: loading is checked first, so an error only shows once loading
            // is false, and a null title with no error shows "Не найдено".
            when {
                state.loading -> Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text("Загрузка…", color = mute, fontSize = 20.sp)
                }
                // Because watch is a local val, the else branch below can use it as non-null
                // without further checks.
                state.error != null || watch == null -> Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(state.error ?: "Не найдено", color = ink, fontSize = 20.sp)
                    Spacer(Modifier.height(16.dp))
                    Button(onClick = onBack) { Text("Назад") }
                }
                else -> {
                    // Кнопка воспроизведения есть только при непустой ссылке
                    val playable = !state.playUrl.isBlank()
                    // focusGroup treats the whole page body as one focus group for D-pad
                    // traversal.
                    Column(
                        Modifier
                            .fillMaxSize()
                            .focusGroup(),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // ── ШАПКА: постер + заголовок + кнопка ─────────
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                            // The fill background sits inside the rounded clip and shows through
                            // wherever the poster has not painted.
                            AsyncImage(
                                model = watch.poster,
                                contentDescription = watch.title,
                                contentScale = ContentScale.Crop,
                                modifier = Modifier
                                    .width(140.dp)
                                    .aspectRatio(2f / 3f)
                                    .clip(RoundedCornerShape(12.dp))
                                    .background(fill),
                            )
                            Spacer(Modifier.width(24.dp))
                            Column(
                                Modifier.weight(1f),
                                verticalArrangement = Arrangement.Top,
                            ) {
                                Text(
                                    watch.title,
                                    color = ink,
                                    fontSize = 26.sp,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                )
                        Spacer(Modifier.height(6.dp))
                        // Empty parts are skipped and at most three genres are kept. For example,
                        // rating 7.84, typeLabel "Сериал", yearInt 0, genres [драма, триллер,
                        // криминал, комедия] and a blank translation give "7.8 · Сериал · драма ·
                        // триллер · криминал". The rating uses String.format with the default
                        // locale, so the decimal separator can be a comma.
                        val metaParts = buildList {
                            if (watch.rating > 0) add("%.1f".format(watch.rating))
                            if (watch.typeLabel.isNotBlank()) add(watch.typeLabel)
                            if (watch.yearInt > 0) add(watch.yearInt.toString())
                            addAll(watch.genres.take(3))
                            if (watch.translation.isNotBlank()) add(watch.translation)
                        }
                        val metaLine = metaParts.joinToString(" · ")
                        // The whole line takes the rating colour when a positive rating is
                        // present, even though the rating is only its first part.
                        if (metaLine.isNotBlank()) Text(
                            metaLine,
                            color = if (watch.rating > 0) rating else mute,
                            fontSize = 14.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(Modifier.height(14.dp))
                        // The button exists only when playable is true, which matches the effect's
                        // early return on a blank URL. onStartPlayback may return null, in which
                        // case the click does nothing.
                        if (playable) Button(
                            onClick = {
                                model.onStartPlayback()?.let(onPlay)
                            },
                            modifier = Modifier
                                .focusRequester(playFocus)
                                .focusProperties {
                                    // The seasons row is preferred over episodes as the downward
                                    // target. FocusRequester.Default leaves the choice to normal
                                    // focus search when neither picker is shown. The lambda reads
                                    // state whenever focus properties are resolved.
                                    down = when {
                                        state.showSeasons -> seasonFocus
                                        state.showEpisodes -> episodeFocus
                                        else -> FocusRequester.Default
                                    }
                                },
                            scale = ButtonDefaults.scale(focusedScale = 1.06f),
                            border = ButtonDefaults.border(
                                focusedBorder = Border(
                                    border = BorderStroke(3.dp, rating),
                                    shape = RoundedCornerShape(50),
                                ),
                            ),
                        ) {
                            // The comparison is strictly greater than, so a resumeTime of exactly
                            // 5.0 still shows "Смотреть".
                            Text(
                                if (state.resumeTime > 5.0) "Продолжить" else "Смотреть",
                                fontSize = 18.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                        else Text(
                            "Сейчас недоступно",
                            color = mute,
                            fontSize = 16.sp,
                        )
                            }
                        }
                        // ── СЕЗОНЫ ──────────────────────────────────────────
                        if (state.showSeasons) {
                            Text("Сезон", color = mute, fontSize = 13.sp)
                            // focusRestorer returns focus to the last focused season when the row
                            // is re-entered, instead of the first visible item.
                            LazyRow(
                                Modifier
                                    .fillMaxWidth()
                                    .focusRestorer()
                                    .focusGroup(),
                                horizontalArrangement = Arrangement.spacedBy(10.dp),
                            ) {
                                // The key lambda uses the season id, or the label when the id is
                                // blank, and appends the index so duplicates stay unique. For
                                // example, a blank id with label "Сезон 1" at index 0 gives "Сезон
                                // 1#0".
                                items(
                                    count = state.seasons.size,
                                    key = SeasonItemKey({ i, s -> "${s.id.ifBlank { s.label }}#$i" }, state.seasons),
                                    contentType = SeasonItemContentType(state.seasons),
                                ) { i ->
                                    SeasonItemContent(state.seasons, model, seasonFocus, pickersFocusableState, stateHolder)(this, i)
                                }
                            }
                        }
                        // ── СЕРИИ ───────────────────────────────────────────
                        if (state.showEpisodes) {
                            // The header shows the current episode against the total from state,
                            // for example "Серия 2 / 10".
                            Text(
                                "Серия ${state.episode} / ${state.episodeCount}",
                                color = mute,
                                fontSize = 13.sp,
                            )
                            LazyRow(
                                Modifier
                                    .fillMaxWidth()
                                    .focusRestorer()
                                    .focusGroup(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Keys are 1-based and EpisodeItemContent numbers index + 1, so with
                                // episodeCount 3 the items are 1, 2 and 3. A count of 0 renders an
                                // empty row.
                                items(state.episodeCount, key = { it + 1 }) { idx ->
                                    EpisodeItemContent(model, episodeFocus, pickersFocusableState, stateHolder)(this, idx)
                                }
                            }
                        }
                        // ── БЛОК ТЕКСТА (прокручиваемый, занимает остаток страницы) ──
                        Column(
                            Modifier
                                .weight(1f)
                                .fillMaxWidth()
                                .verticalScroll(pageScroll),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                        ) {
                            // The enclosing column is weighted to fill whatever height the header
                            // and pickers leave, and it scrolls with pageScroll, the same state
                            // the effect resets to the top.
                            Text("Описание", color = ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                            // A blank description falls back to a placeholder, and long text is
                            // cut to five lines with an ellipsis.
                            Text(
                                watch.description.ifBlank { "Описание скоро появится." },
                                color = mute,
                                fontSize = 14.sp,
                                lineHeight = 20.sp,
                                maxLines = 5,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // The heading and row are omitted entirely when there are no similar
                            // titles.
                            if (watch.similar.isNotEmpty()) {
                                Text("Похожие", color = ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                                LazyRow(
                                    Modifier
                                        .fillMaxWidth()
                                        .focusRestorer()
                                        .focusGroup(),
                                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                                    contentPadding = PaddingValues(end = 24.dp, bottom = 8.dp),
                                ) {
                                    // Keys join the card id with its index, so a card id repeated
                                    // in the list still gets a distinct key. The lambda casts each
                                    // element to TitleCard, and a selected card is routed through
                                    // OpenTitleAction to onOpenTitle.
                                    items(
                                        count = watch.similar.size,
                                        key = IndexedItemKey({ i, it -> "${(it as TitleCard).id}#$i" }, watch.similar),
                                        contentType = IndexedItemContentType(watch.similar),
                                    ) { i -> TitleCardItem(watch.similar) { card -> OpenTitleAction(onOpenTitle, card)() }(this, i) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
