/*
 * Keeps a short, most-recent-first "continue watching" list as JSON in private shared preferences.
 * remember adds or refreshes a title at the head and keeps any earlier progress. started, progress
 * and done change only an entry that already exists and move it to the front. unfinished returns
 * what is still in progress. Every call decodes the whole list again and every write replaces it,
 * keeping at most 16 entries.
 */
package vip.bkinopoisk.tv.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class ContinueStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * Only titles that were started, are not done, and have a non-blank id and title are returned.
     */
    fun unfinished(): List<ContinueEntry> = load().filter { it.started && !it.done && it.id.isNotBlank() && it.title.isNotBlank() }

    fun get(id: String): ContinueEntry? = load().find { it.id == id }

    fun remember(card: TitleCard) {
        if (!validId(card.id)) return
        val list = load().filterNot { it.id == card.id }.toMutableList()
        val old = load().find { it.id == card.id }
        // Blank title or poster, or a rating of 0 or below, falls back to the stored entry, e.g.
        // card rating 0 with stored 7.5 keeps 7.5. Progress fields carry over, but done is reset
        // to false.
        list.add(0, ContinueEntry(card.id, card.title.ifBlank { old?.title ?: "" }, card.poster.ifBlank { old?.poster ?: "" }, if (card.rating > 0) card.rating else old?.rating ?: 0.0, started = old?.started ?: false, done = false, episode = old?.episode ?: 0, season = old?.season ?: 0, seasonIndex = old?.seasonIndex ?: 0, time = old?.time ?: 0.0, at = System.currentTimeMillis()))
        write(list)
    }

    fun started(id: String) = patch(id) { it.copy(started = true, done = false) }

    /**
     * A null argument keeps the stored value, so a caller can update only time.
     */
    fun progress(id: String, episode: Int? = null, season: Int? = null, seasonIndex: Int? = null, time: Double? = null) = patch(id) {
        it.copy(started = true, done = false, episode = episode ?: it.episode, season = season ?: it.season, seasonIndex = seasonIndex ?: it.seasonIndex, time = time ?: it.time)
    }

    fun done(id: String) = patch(id) { it.copy(started = true, done = true) }

    private fun patch(id: String, block: (ContinueEntry) -> ContinueEntry) {
        if (!validId(id)) return
        val list = load().toMutableList()
        val i = list.indexOfFirst { it.id == id }
        // An id never passed to remember is ignored, so remember must run before any patch.
        if (i < 0) return
        list[i] = block(list[i]).copy(at = System.currentTimeMillis())
        val moved = list.removeAt(i)
        list.add(0, moved)
        write(list)
    }

    /**
     * A missing key decodes as "[]", and malformed JSON yields an empty list instead of throwing.
     */
    private fun load(): List<ContinueEntry> = runCatching {
        json.decodeFromString(ListSerializer(ContinueEntry.serializer()), prefs.getString(KEY, "[]").orEmpty())
    }.getOrDefault(emptyList())

    private fun write(list: List<ContinueEntry>) {
        // Newest entries sit at index 0, so take(MAX) drops the oldest.
        prefs.edit().putString(KEY, json.encodeToString(ListSerializer(ContinueEntry.serializer()), list.take(MAX))).apply()
    }

    /**
     * Accepts 1 to 80 letters, digits, dots, underscores, colons or hyphens.
     */
    private fun validId(id: String) = id.matches(Regex("^[A-Za-z0-9._:-]{1,80}$"))

    companion object {
        @Volatile private var instance: ContinueStore? = null
        // Double-checked locking builds a single shared instance from the application context.
        fun get(context: Context): ContinueStore = instance ?: synchronized(this) { instance ?: ContinueStore(context).also { instance = it } }
        private const val PREFS = "bk_continue"
        private const val KEY = "bk:continue:v1"
        private const val MAX = 16
    }
}
