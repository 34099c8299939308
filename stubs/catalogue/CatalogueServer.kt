// Stand-in for the film/series catalogue server, which can't be had here. It serves the
// catalogue in stubs/catalogue/catalogue.json over loopback HTTP so the app can be run and tested
// against it. Only the JDK's built-in HTTP server and kotlinx-serialization-json are used.
//
// Endpoints (every URL it serves points back at itself, via the {base} placeholder in the catalogue):
//   GET /api/shelf                 {"picks":[TitleCard],"rail":[TitleCard],"posters":[url],"genres":[name]}
//   GET /api/search?q=TEXT         {"results":[SearchItem]}; title or title_orig contains TEXT, ignoring case
//   GET /api/watch/{id}            WatchResponse; 404 for an unknown id
//   GET /embed/kp/{id}             Collaps-style embed page; its script holds "names":[voice names]
//   GET .../serial/{n}/...         Kodik-style embed page of a serial pack (any query string)
//   GET .../video/{n}/...          Kodik-style embed page of a film (any query string)
//   GET /poster.png                the placeholder poster used by every title
//
// Standalone: main(args) with the port as first argument (default 8080; 0 picks a free port).
package vip.bkinopoisk.tv.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.Deflater
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Reads the catalogue from [cataloguePath], else the system property `kino.catalogue`, else
 * `stubs/catalogue/catalogue.json` relative to the working directory.
 */
class CatalogueServer(private val cataloguePath: String? = null) {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var titles: List<JsonObject> = emptyList()
    private var shelf: JsonObject = JsonObject(emptyMap())

    /** "http://127.0.0.1:PORT/"; only valid after [start]. */
    val baseUrl: String
        get() = "http://127.0.0.1:${port}/"

    val port: Int
        get() = checkNotNull(server) { "CatalogueServer not started" }.address.port

    fun start(port: Int = 0): CatalogueServer {
        check(server == null) { "CatalogueServer already started" }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server = http
        loadCatalogue()
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "catalogue-stub").apply { isDaemon = true } }
        executor = pool
        http.executor = pool
        http.createContext("/") { ex -> ex.serve { handle(it) } }
        http.start()
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun loadCatalogue() {
        val path = cataloguePath ?: System.getProperty("kino.catalogue") ?: "stubs/catalogue/catalogue.json"
        val file = File(path)
        require(file.isFile) { "catalogue not found: ${file.absolutePath} (set -Dkino.catalogue=PATH)" }
        val text = file.readText(Charsets.UTF_8).replace("{base}", baseUrl)
        val root = Json.parseToJsonElement(text).jsonObject
        titles = root["titles"]?.jsonArray?.map { it.jsonObject }.orEmpty()
        shelf = root["shelf"]?.jsonObject ?: JsonObject(emptyMap())
    }

    private fun handle(ex: HttpExchange) {
        if (ex.requestMethod != "GET" && ex.requestMethod != "HEAD") return send(ex, 405, "text/plain", "GET only")
        val path = ex.requestURI.rawPath.orEmpty()
        val query = parseQuery(ex.requestURI.rawQuery)
        when {
            path == "/api/shelf" -> sendJson(ex, shelfJson())
            path == "/api/search" -> sendJson(ex, searchJson(query["q"].orEmpty()))
            path.startsWith("/api/watch/") -> {
                val id = decode(path.removePrefix("/api/watch/").trimEnd('/'))
                val title = titleById(id) ?: return send(ex, 404, "application/json", """{"error":"not found"}""")
                sendJson(ex, watchJson(title))
            }
            path == "/poster.png" -> send(ex, 200, "image/png", POSTER_PNG)
            COLLAPS_PATH.containsMatchIn(path) -> {
                val kp = COLLAPS_PATH.find(path)!!.groupValues[1]
                val title = titles.firstOrNull { t -> t.srcs().any { COLLAPS_PATH.find(it)?.groupValues?.get(1) == kp } }
                    ?: return send(ex, 404, "text/plain", "unknown embed")
                send(ex, 200, "text/html", collapsPage(title, query))
            }
            KODIK_PATH.containsMatchIn(path) -> {
                val m = KODIK_PATH.find(path)!!
                val key = "/${m.groupValues[1]}/${m.groupValues[2]}/"
                val title = titles.firstOrNull { t -> t.srcs().any { key in it } }
                send(ex, 200, "text/html", kodikPage(m.groupValues[1], m.groupValues[2], title, query))
            }
            path == "/" -> send(ex, 200, "text/plain", "catalogue stand-in: /api/shelf, /api/search?q=, /api/watch/{id}\n")
            else -> send(ex, 404, "text/plain", "not found")
        }
    }

    // ---- JSON shapes: only the keys the app's data classes declare ----

    private fun titleById(id: String) = titles.firstOrNull { it.str("id") == id }

    private fun card(t: JsonObject) = buildJsonObject {
        put("id", t["id"] ?: JsonPrimitive(""))
        put("title", t["title"] ?: JsonPrimitive(""))
        put("poster", t["poster"] ?: JsonPrimitive(""))
        put("rating", t["rating"] ?: JsonPrimitive(0.0))
        put("year", JsonPrimitive(t.str("year").toIntOrNull() ?: 0))
        put("kind", t["kind"] ?: JsonPrimitive(""))
        put("genres", t["genres"] ?: JsonArray(emptyList()))
        put("region", t["region"] ?: JsonPrimitive(""))
    }

    private fun cards(ids: JsonElement?): JsonArray =
        JsonArray(ids?.jsonArray.orEmpty().mapNotNull { titleById(it.jsonPrimitive.content)?.let(::card) })

    private fun shelfJson() = buildJsonObject {
        val picks = cards(shelf["picks"])
        put("picks", picks)
        put("rail", cards(shelf["rail"]))
        put("posters", JsonArray(picks.map { it.jsonObject["poster"] ?: JsonPrimitive("") }))
        put("genres", shelf["genres"] ?: JsonArray(titles.flatMap { it["genres"]?.jsonArray.orEmpty() }.distinct()))
    }

    private fun searchJson(q: String): JsonObject {
        val needle = q.trim().lowercase(Locale.ROOT)
        val hits = if (needle.isEmpty()) emptyList() else titles.filter {
            it.str("title").lowercase(Locale.ROOT).contains(needle) ||
                it.str("title_orig").lowercase(Locale.ROOT).contains(needle)
        }
        return buildJsonObject {
            put("results", JsonArray(hits.map { t -> JsonObject(t.filterKeys { it in SEARCH_KEYS }) }))
        }
    }

    private fun watchJson(t: JsonObject) = JsonObject(
        t.filterKeys { it in WATCH_KEYS } + ("similar" to cards(t["similar"])),
    )

    // ---- embed pages ----

    private fun collapsPage(t: JsonObject, q: Map<String, String>): String {
        val names = t["voices"]?.jsonArray.orEmpty().map { it.jsonPrimitive.content }
        val namesJson = JsonArray(names.map(::JsonPrimitive)).toString()
        return page(
            "Плеер: ${t.str("title")}",
            "<p>${esc(t.str("title"))}: сезон ${q["s"] ?: q["season"] ?: "1"}, серия ${q["e"] ?: q["episode"] ?: "1"}</p>\n" +
                "<script>var playerConfig = {\"id\":\"${esc(t.str("id"))}\",\"audio\":{\"names\":$namesJson}};</script>",
        )
    }

    private fun kodikPage(type: String, n: String, t: JsonObject?, q: Map<String, String>): String {
        val title = t?.str("title") ?: "$type $n"
        val where = if (type == "serial") ", сезон ${q["season"] ?: "1"}, серия ${q["episode"] ?: "1"}" else ""
        return page("Плеер: $title", "<p>${esc(title)} ($type/$n)$where</p>")
    }

    private fun page(title: String, body: String) =
        "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>${esc(title)}</title></head>\n" +
            "<body style=\"background:#000;color:#fff\">\n$body\n</body></html>\n"

    // ---- plumbing ----

    private fun sendJson(ex: HttpExchange, body: JsonElement) =
        send(ex, 200, "application/json", body.toString())

    private fun send(ex: HttpExchange, code: Int, type: String, body: String) =
        send(ex, code, "$type; charset=utf-8", body.toByteArray(Charsets.UTF_8))

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        if (ex.requestMethod == "HEAD") {
            ex.sendResponseHeaders(code, -1)
        } else {
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.write(bytes)
        }
    }

    private companion object {
        val COLLAPS_PATH = Regex("""/embed/kp/(\d+)""")
        val KODIK_PATH = Regex("""/(serial|video)/(\d+)/""")
        val SEARCH_KEYS = setOf("id", "title", "title_orig", "year", "poster", "rating", "type_label", "description", "is_serial")
        val WATCH_KEYS = setOf(
            "id", "title", "title_orig", "year", "type_label", "is_serial", "poster", "description", "rating",
            "genres", "translation", "translations", "quality", "players", "seasons_on", "seasons",
            "last_season", "last_episode",
        )
        val POSTER_PNG: ByteArray = solidPng(120, 180, 0x3A, 0x4A, 0x6B)

        fun JsonObject.str(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()

        /** Every src the title mentions: players, translations, seasons and their parts. */
        fun JsonObject.srcs(): List<String> {
            fun JsonElement?.objs() = (this as? JsonArray).orEmpty().map { it.jsonObject }
            val seasons = this["seasons"].objs()
            return (this["players"].objs() + this["translations"].objs() + seasons +
                seasons.flatMap { it["parts"].objs() }).map { it.str("src") }
        }

        fun parseQuery(raw: String?): Map<String, String> =
            raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val k = it.substringBefore('=')
                decode(k) to decode(it.substringAfter('=', ""))
            }

        fun decode(s: String): String = URLDecoder.decode(s, Charsets.UTF_8)

        fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

        /** A solid-colour RGB PNG, built by hand so no image library is needed. */
        fun solidPng(w: Int, h: Int, r: Int, g: Int, b: Int): ByteArray {
            val raw = ByteArrayOutputStream()
            val row = ByteArray(1 + w * 3).also { bytes ->
                for (x in 0 until w) { bytes[1 + x * 3] = r.toByte(); bytes[2 + x * 3] = g.toByte(); bytes[3 + x * 3] = b.toByte() }
            }
            repeat(h) { raw.write(row) }
            val deflater = Deflater().apply { setInput(raw.toByteArray()); finish() }
            val idat = ByteArrayOutputStream()
            val buf = ByteArray(4096)
            while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf))
            deflater.end()
            val out = ByteArrayOutputStream()
            val data = DataOutputStream(out)
            data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            fun chunk(type: String, body: ByteArray) {
                data.writeInt(body.size)
                val typeBytes = type.toByteArray(Charsets.US_ASCII)
                data.write(typeBytes)
                data.write(body)
                data.writeInt(CRC32().apply { update(typeBytes); update(body) }.value.toInt())
            }
            val ihdr = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(w); writeInt(h); write(byteArrayOf(8, 2, 0, 0, 0)) } }
            chunk("IHDR", ihdr.toByteArray())
            chunk("IDAT", idat.toByteArray())
            chunk("IEND", ByteArray(0))
            return out.toByteArray()
        }
    }
}

/** Starts the stand-in on the port given as the first argument (default 8080) and blocks. */
fun main(args: Array<String>) {
    val server = CatalogueServer().start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("Catalogue stand-in at ${server.baseUrl} (Ctrl-C to stop)")
    CountDownLatch(1).await()
}

private inline fun HttpExchange.serve(block: (HttpExchange) -> Unit) {
    try {
        block(this)
    } catch (e: Exception) {
        runCatching { sendResponseHeaders(500, -1) }
        System.err.println("catalogue stub: ${requestURI}: $e")
    } finally {
        close()
    }
}
