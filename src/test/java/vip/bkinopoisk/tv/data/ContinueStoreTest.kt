/*
 * Robolectric tests of ContinueStore on a real application context. Each test first empties the
 * bk_continue preferences, so entries saved by one test cannot leak into the next. The tests then
 * check that finished titles are left out, that unknown or malformed ids are ignored and that the
 * store is capped.
 */
package vip.bkinopoisk.tv.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContinueStoreTest {
    private lateinit var store: ContinueStore

    @Before fun setUp() {
        val ctx: Context = ApplicationProvider.getApplicationContext()
        // commit() writes synchronously, unlike apply(), so the clear has finished before a new
        // ContinueStore reads the preferences.
        ctx.getSharedPreferences("bk_continue", Context.MODE_PRIVATE).edit().clear().commit()
        store = ContinueStore(ctx)
    }

    private fun card(id: String) = TitleCard(id, "T$id")

    @Test fun doneLeavesUnfinished() {
        store.remember(card("a"))
        store.progress("a", episode = 2)
        assertEquals(listOf("a"), store.unfinished().map { it.id })
        store.done("a")
        assertEquals(emptyList<String>(), store.unfinished().map { it.id })
    }

    @Test fun unknownAndInvalidIdsIgnored() {
        store.progress("x", episode = 2)
        store.done("x")
        assertNull(store.get("x"))
        // The space makes the id invalid, so the test expects remember to store nothing for it.
        store.remember(card("bad id"))
        assertNull(store.get("bad id"))
    }

    @Test fun capKeepsNewest() {
        // Seventeen cards are remembered, oldest first. Losing only c1 while c2 and c17 stay
        // matches a cap of 16 entries that evicts the oldest first.
        for (i in 1..17) store.remember(card("c$i"))
        assertNull(store.get("c1"))
        assertNotNull(store.get("c2"))
        assertNotNull(store.get("c17"))
    }
}
