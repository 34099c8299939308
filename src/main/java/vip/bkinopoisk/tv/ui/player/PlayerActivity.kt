/*
 * Plays a PlayerSession in a full-screen WebView. The session arrives as JSON in the intent, or in
 * the saved state after recreation. After every page load an injected script forwards the page's
 * message events to a JavaScript bridge. The bridge moves each event to the UI thread, and
 * onPlayerEvent updates the session and the ContinueStore progress. Remote keys and the voice
 * dialog replace the session and reload the page through play.
 */
package vip.bkinopoisk.tv.ui.player

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import vip.bkinopoisk.tv.data.ContinueStore
import vip.bkinopoisk.tv.data.PlayerSession
import vip.bkinopoisk.tv.data.isKodikEmbed
import vip.bkinopoisk.tv.data.toJson
import vip.bkinopoisk.tv.data.toPlayerSessionOrNull

/** Plays [PlayerSession.playUrl] in a full-screen web view and follows the embed's player events. */
class PlayerActivity : ComponentActivity() {
    /**
     * The session is replaced as a whole on every episode or voice change. It stays unset when
     * onCreate finishes early, so the code that runs later checks isInitialized before using it.
     */
    private lateinit var session: PlayerSession
    private lateinit var webView: WebView
    /**
     * Lazy, so the store is looked up only when progress is first written.
     */
    private val store by lazy { ContinueStore.get(this) }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state takes priority over the intent. After recreation, the episode that was
        // playing is restored rather than the one first launched.
        val restored = (savedInstanceState?.getString(EXTRA_SESSION) ?: intent.getStringExtra(EXTRA_SESSION))?.toPlayerSessionOrNull()
        // A missing or unparsable session, or a blank URL, ends the activity at once, before the
        // web view is built.
        if (restored == null || restored.playUrl().isBlank()) {
            finish()
            return
        }
        session = restored
        webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Lets the embed start playback without a tap.
            settings.mediaPlaybackRequiresUserGesture = false
            // The page reaches PlayerBridge.postMessage under the BRIDGE name, which
            // FORWARD_EVENTS calls.
            addJavascriptInterface(PlayerBridge(), BRIDGE)
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) {
                    // Injected after every finished load, because each loadUrl replaces the page
                    // together with its listeners.
                    view.evaluateJavascript(FORWARD_EVENTS, null)
                }
            }
        }
        setContentView(webView)
        webView.loadUrl(session.playUrl())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Skipped when onCreate finished early and session was never set.
        if (::session.isInitialized) outState.putString(EXTRA_SESSION, session.toJson())
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key downs are handled here; the matching key ups go to super. If nextEpisode or
        // prevEpisode returns null, nothing plays, but the key is still consumed by the return
        // true below.
        if (event.action == KeyEvent.ACTION_DOWN && ::session.isInitialized) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_CHANNEL_UP -> session.nextEpisode()?.let(::play)
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_CHANNEL_DOWN -> session.prevEpisode()?.let(::play)
                KeyEvent.KEYCODE_MENU -> chooseVoice()
                else -> return super.dispatchKeyEvent(event)
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    private fun chooseVoice() {
        // With no voices the menu key does nothing, though dispatchKeyEvent still reports it as
        // consumed.
        if (session.voices.isEmpty()) return
        AlertDialog.Builder(this)
            .setTitle("Озвучка")
            .setItems(session.voices.map { it.title }.toTypedArray()) { _, which -> play(session.withVoiceAt(which)) }
            .show()
    }

    /** Loads the new session's URL and stores where it stands, from its start. */
    private fun play(next: PlayerSession) {
        session = next
        // The new episode or voice is stored with position 0, so resuming it starts from the
        // beginning.
        saveProgress(time = 0.0)
        webView.loadUrl(next.playUrl())
    }

    private fun saveProgress(time: Double) {
        // The season is stored 1-based next to the 0-based index. For example, seasonIndex 1 is
        // stored as season 2 with seasonIndex 1.
        store.progress(session.titleId, session.episode, session.seasonIndex + 1, session.seasonIndex, time)
    }

    /** Player events from the embed page; they run on the main thread, where the session lives. */
    private fun onPlayerEvent(key: String, value: JsonElement?) {
        when (key) {
            "kodik_player_time_update" -> value?.jsonPrimitive?.doubleOrNull?.let { time ->
                // The embed starts from 0: its first report seeks (Kodik's player API) to the saved
                // start, which stays stored.
                if (session.startTime > 0 && session.playBaseSrc().isKodikEmbed()) {
                    webView.evaluateJavascript("window.postMessage({key: 'kodik_player_api', value: {method: 'seek', seconds: ${session.startTime}}}, '*');", null)
                    session = session.copy(startTime = 0.0)
                } else {
                    store.progress(session.titleId, time = time)
                }
            }
            "kodik_player_current_episode" -> {
                // Events whose value is not an object, or has no integer episode, are ignored.
                val obj = value as? JsonObject ?: return
                val episode = obj["episode"]?.jsonPrimitive?.intOrNull ?: return
                val season = obj["season"]?.jsonPrimitive?.intOrNull
                // With separate voice packs the embed's season number is not the UI's season index.
                val seasonIndex = if (session.keepUiSeasonIndexOnPlayerEvents() || season == null) session.seasonIndex else season - 1
                session = session.withEpisodeAt(seasonIndex, episode)
                saveProgress(time = 0.0)
            }
            "kodik_player_video_ended" -> session.nextEpisode()?.let(::play) ?: store.done(session.titleId)
        }
    }

    private inner class PlayerBridge {
        @JavascriptInterface
        fun postMessage(message: String) {
            // Messages that are not a JSON object, or that lack a string key, are dropped without
            // effect.
            val data = runCatching { Json.parseToJsonElement(message).jsonObject }.getOrNull() ?: return
            val key = data["key"]?.jsonPrimitive?.contentOrNull ?: return
            // JavascriptInterface calls arrive on a WebView background thread, so the event is
            // handed to the main thread before session or webView is touched.
            runOnUiThread { onPlayerEvent(key, data["value"]) }
        }
    }

    companion object {
        private const val EXTRA_SESSION = "session"
        private const val BRIDGE = "PlayerBridge"

        /** Forwards the embed's postMessage events to the bridge as JSON. */
        private const val FORWARD_EVENTS = "window.addEventListener('message', function (e) {" +
            " if (e.data && e.data.key) $BRIDGE.postMessage(JSON.stringify(e.data)); });"

        /**
         * Builds the launch intent, with the session serialized under the same extra that onCreate
         * reads back.
         */
        fun intent(context: Context, session: PlayerSession): Intent =
            Intent(context, PlayerActivity::class.java).putExtra(EXTRA_SESSION, session.toJson())
    }
}
