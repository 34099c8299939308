package vip.bkinopoisk.tv

import vip.bkinopoisk.tv.data.ContinueStore
import vip.bkinopoisk.tv.stub.CatalogueServer

/** The catalogue stand-in, started once: ApiModule reads `kino.api` on its first use. */
object TestCatalogue {
    val server: CatalogueServer by lazy {
        CatalogueServer().start().also { System.setProperty("kino.api", it.baseUrl) }
    }

    /** Points the app at the stand-in and drops the ContinueStore kept from an earlier test's app. */
    fun setUp() {
        server
        ContinueStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
}
