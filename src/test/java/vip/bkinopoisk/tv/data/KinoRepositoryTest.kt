/*
 * Tests KinoRepository over a fake KinoApi that throws on every call unless it was given a
 * WatchResponse, so any API call a test did not expect fails loudly. One test also reads voice
 * names from a real embed page served by a local CatalogueServer.
 */
package vip.bkinopoisk.tv.data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import vip.bkinopoisk.tv.stub.CatalogueServer

class KinoRepositoryTest {
    private class Api(val w: WatchResponse? = null) : KinoApi {
        override suspend fun shelf(): ShelfResponse = error("unexpected")
        override suspend fun search(query: String): SearchResponse = error("unexpected")
        override suspend fun watch(id: String): WatchResponse = w ?: error("unexpected")
    }

    @Test fun shortSearchSkipsApi() = runBlocking {
        // " a " trims to a single letter. The test expects an empty list without any call to
        // Api.search, which would throw.
        assertEquals(emptyList<TitleCard>(), KinoRepository(Api()).search(" a "))
    }

    @Test fun collapsVoicesFromEmbedPage() {
        val server = CatalogueServer().start()
        try {
            val w = WatchResponse(id = "3001", isSerial = true, players = listOf(PlayerTab("C", server.baseUrl + "embed/kp/3001")))
            val r = runBlocking { KinoRepository(Api(w)).watch("3001") }
            assertEquals(listOf("Дубляж", "Многоголосый закадровый", "Оригинал с субтитрами"), r.translations.map { it.title })
        } finally {
            server.stop()
        }
    }

    @Test fun parseNames() {
        val html = """a "names":["A","Say \"hi\""] b {"names" : ["B", "A","C"]}"""
        // The expected result shows that both the compact and the spaced "names" forms are found
        // and that escaped quotes are unescaped. It also shows that the repeated "A" is kept only
        // once, in first-seen order.
        assertEquals(listOf("A", "Say \"hi\"", "B", "C"), parseCollapsAudioNames(html))
    }
}
