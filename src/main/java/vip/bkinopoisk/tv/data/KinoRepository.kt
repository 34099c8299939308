/*
 * Loads shelf rows, search results and watch data through the API. For watch data with a player
 * whose src passes isCollapsEmbed, it may replace the translations with one tab per audio name
 * read from that embed page on Dispatchers.IO. Any failed or too-short result keeps the original
 * response.
 */
package vip.bkinopoisk.tv.data

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KinoRepository(private val api: KinoApi = ApiModule.api) {

    suspend fun shelfRows(): List<ShelfRow> = api.shelf().toRows()

    suspend fun search(query: String): List<TitleCard> {
        val q = query.trim()
        // Input is trimmed first, so " a " becomes "a", has length 1, and returns an empty list
        // with no request.
        if (q.length < 2) return emptyList()
        return api.search(q).results.map { it.toCard() }.filter { it.id.isNotBlank() }
    }

    suspend fun watch(id: String): WatchResponse =
        enrichCollapsVoices(api.watch(id))

    /** Для Collaps-плеера подтягиваем названия озвучек со страницы плеера. */
    private suspend fun enrichCollapsVoices(response: WatchResponse): WatchResponse =
        withContext(Dispatchers.IO) {
            val collapsTab = response.players.firstOrNull { it.src.isCollapsEmbed() }
                ?: return@withContext response
            val first = response.players.firstOrNull()
            val firstIsCollaps = first?.src?.let { it.isCollapsEmbed() } == true
            // True when there are two or more translations and none has a non-blank src outside
            // Collaps, so voices are already listed.
            val onlyCollapsVoices = response.translations.size >= 2 &&
                response.translations.none { !it.src.isCollapsEmbed() && it.src.isNotBlank() }
            if (onlyCollapsVoices) return@withContext response
            if (!firstIsCollaps && response.translations.size >= 2) {
                return@withContext response
            }
            val names = fetchCollapsAudioNames(collapsTab.src)
            // Fewer than two names leaves nothing to choose between, so the response stays as it
            // is.
            if (names.size < 2) return@withContext response
            // Tabs get ids "collaps-0", "collaps-1" and so on, and all share the embed src.
            val tabs = names.mapIndexed { i, label ->
                TranslationTab(
                    id = "collaps-$i",
                    title = label,
                    src = collapsTab.src,
                )
            }
            response.copy(
                translation = response.translation.ifBlank { names.first() },
                translations = tabs,
            )
        }

    /**
     * Any exception, such as a bad URL, a timeout or a read error, yields an empty list.
     */
    internal fun fetchCollapsAudioNames(embedUrl: String): List<String> = runCatching {
        val conn = (URL(embedUrl).openConnection() as HttpURLConnection).apply {
            connectTimeout = 10_000
            readTimeout = 12_000
            instanceFollowRedirects = true
            requestMethod = "GET"
            setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 12; Android TV) AppleWebKit/537.36 bKinopoiskTV/2.0")
            setRequestProperty("Accept", "text/html,*/*")
        }
        val html = try {
            conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
        parseCollapsAudioNames(html)
    }.getOrDefault(emptyList())
}
