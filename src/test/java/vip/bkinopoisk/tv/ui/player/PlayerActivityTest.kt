package vip.bkinopoisk.tv.ui.player

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import vip.bkinopoisk.tv.TestCatalogue
import vip.bkinopoisk.tv.data.ContinueStore
import vip.bkinopoisk.tv.data.KinoRepository
import vip.bkinopoisk.tv.data.PlayerSession
import vip.bkinopoisk.tv.data.TitleCard
import vip.bkinopoisk.tv.data.resumeSession
import vip.bkinopoisk.tv.data.toPlayerSession

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * This is a getter, not a stored value, so ContinueStore.get is called on every use and sees
     * the instance made after setUp dropped the old one.
     */
    private val store get() = ContinueStore.get(app)

    @Before fun setUp() = TestCatalogue.setUp()

    /** Fetches [id] through the app's own code and remembers it, as the detail screen does. */
    private fun session(id: String): PlayerSession {
        val s = runBlocking { KinoRepository().watch(id) }.toPlayerSession()
        store.remember(TitleCard(s.titleId, s.title, poster = s.poster, rating = s.rating))
        return s
    }

    private fun start(s: PlayerSession): ActivityController<PlayerActivity> =
        Robolectric.buildActivity(PlayerActivity::class.java, PlayerActivity.intent(app, s)).setup()

    /**
     * Assumes the WebView is the first child of the content frame.
     */
    private fun web(a: PlayerActivity) = a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView

    private fun url(a: PlayerActivity) = shadowOf(web(a)).lastLoadedUrl

    private fun next(a: PlayerActivity) {
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT))
    }

    private fun post(a: PlayerActivity, json: String) {
        val bridge = shadowOf(web(a)).getJavascriptInterface("PlayerBridge")!!
        // Calls postMessage by reflection, the way page script would. isAccessible allows the call
        // even when the bridge class is not public.
        bridge.javaClass.getMethod("postMessage", String::class.java).apply { isAccessible = true }.invoke(bridge, json)
        // Runs any main-thread work the bridge posted, so the store is up to date before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun playsAndMediaNextMovesToNextEpisode() {
        val s = session("2001")
        val a = start(s).get()
        assertEquals(s.playUrl(), url(a))
        next(a)
        // MEDIA_NEXT is expected to load episode 2 of the same season and to save episode 2 for
        // title 2001.
        assertEquals(s.withEpisodeAt(0, 2).playUrl(), url(a))
        assertTrue(url(a)!!.contains("episode=2"))
        assertEquals(2, store.get("2001")!!.episode)
    }

    @Test fun menuVoiceLoadsThatVoice() {
        val s = session("2002")
        val a = start(s).get()
        a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        shadowOf(Looper.getMainLooper()).idle()
        // The second voice of 2002 is expected to load a different serial pack, and the URL is
        // printed if the assertion fails.
        assertTrue(url(a), url(a)!!.contains("/serial/63002/h2002b/"))
        assertEquals(s.withVoiceAt(1).playUrl(), url(a))
    }

    @Test fun bridgeEventsStoreTimeEpisodeAndDone() {
        val a = start(session("2001")).get()
        post(a, """{"key":"kodik_player_time_update","value":42.5}""")
        assertEquals(42.5, store.get("2001")!!.time, 0.0)
        post(a, """{"key":"kodik_player_current_episode","value":{"season":3,"episode":4}}""")
        val e = store.get("2001")!!
        // The page reports season 3. The store is expected to keep season 3 together with a
        // zero-based seasonIndex of 2.
        assertEquals(listOf(4, 3, 2), listOf(e.episode, e.season, e.seasonIndex))
        assertEquals(listOf("2001"), store.unfinished().map { it.id })
        // The ended event is expected to mark the title done and drop it from the unfinished list.
        post(a, """{"key":"kodik_player_video_ended"}""")
        assertTrue(store.get("2001")!!.done)
        assertEquals(emptyList<String>(), store.unfinished().map { it.id })
    }

    @Test fun firstTimeReportSeeksToResumedStart() {
        session("2001")
        // Saves a position of 3725 seconds for the title, and the session is then rebuilt from
        // that entry with resumeSession.
        store.progress("2001", 2, 1, 0, 3725.0)
        val a = start(store.get("2001")!!.resumeSession(runBlocking { KinoRepository().watch("2001") })).get()
        post(a, """{"key":"kodik_player_time_update","value":1.0}""")
        // The first time report, here 1.0, is expected to trigger one seek to the saved position
        // through evaluated JavaScript and to leave the saved time at 3725.0 instead of
        // overwriting it.
        assertEquals("window.postMessage({key: 'kodik_player_api', value: {method: 'seek', seconds: 3725.0}}, '*');", shadowOf(web(a)).lastEvaluatedJavascript)
        assertEquals(3725.0, store.get("2001")!!.time, 0.0)
        post(a, """{"key":"kodik_player_time_update","value":3726.5}""")
        // Reports after the first one are expected to be stored as they arrive.
        assertEquals(3726.5, store.get("2001")!!.time, 0.0)
    }

    @Test fun recreationKeepsEpisode() {
        val s = session("2001")
        val c = start(s)
        next(c.get())
        // recreate() destroys and rebuilds the activity. The expected URL shows that the episode
        // chosen before recreation survives it.
        c.recreate()
        assertEquals(s.withEpisodeAt(0, 2).playUrl(), url(c.get()))
    }

    @Test fun garbageIntentFinishes() {
        val intent = Intent(app, PlayerActivity::class.java).putExtra("session", "{not json")
        // An unparseable session extra is expected to make the activity finish during setup rather
        // than crash.
        assertTrue(Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get().isFinishing)
    }
}
