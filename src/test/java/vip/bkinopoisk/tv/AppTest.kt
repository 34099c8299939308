/*
 * Drives MainActivity through whole user journeys under Robolectric, against TestCatalogue's local
 * server, which setUp prepares before each test. Tests wait up to five seconds for texts to appear
 * and click nodes found by text. Tests that start playback read the PlayerActivity intent the app
 * tried to start and decode the session it carries. Several tests seed ContinueStore before launch
 * to check that saved positions come back.
 */
package vip.bkinopoisk.tv

import android.content.Intent
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.Lifecycle
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import vip.bkinopoisk.tv.data.ContinueStore
import vip.bkinopoisk.tv.data.PlayerSession
import vip.bkinopoisk.tv.data.TitleCard
import vip.bkinopoisk.tv.data.toPlayerSessionOrNull
import vip.bkinopoisk.tv.ui.player.PlayerActivity

/** The app's jobs started as a user starts them: MainActivity against the catalogue stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class AppTest {
    /**
     * The empty rule launches nothing itself; it attaches to the activity that ActivityScenario
     * starts.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = TestCatalogue.setUp()

    private fun store() = ContinueStore.get(ApplicationProvider.getApplicationContext())

    /**
     * Fails after 5 seconds if no node shows the text. substring matches part of a longer text.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Takes the first match and throws when there is none.
     */
    private fun text(text: String, substring: Boolean = false): SemanticsNodeInteraction =
        compose.onAllNodesWithText(text, substring)[0]

    private fun launch() = ActivityScenario.launch(MainActivity::class.java)

    private fun ActivityScenario<MainActivity>.startedSession(): PlayerSession {
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so each started session can be read
        // once.
        onActivity { started = shadowOf(it).nextStartedActivity }
        assertEquals(PlayerActivity::class.java.name, started!!.component!!.className)
        // The "session" extra name must equal PlayerActivity's EXTRA_SESSION for the decode to
        // work.
        return started!!.getStringExtra("session")!!.toPlayerSessionOrNull()!!
    }

    @Test fun startShowsShelvesAndTakesDpad() {
        val scenario = launch()
        waitFor("Смотрят сейчас")
        // The first poster takes focus, and D-pad keys reach the content.
        compose.mainClock.advanceTimeBy(1_000)
        text("Тихая гавань").assertIsFocused()
        // A single key down is enough to move focus.
        scenario.onActivity { it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)) }
        text("Город на холме").assertIsFocused()
    }

    @Test fun homeShowsLoadingThenErrorAndRetries() {
        val port = TestCatalogue.server.port
        // The port is kept because the API base URL is read once on first use. Restarting on the
        // same port lets the retry reach the server again.
        TestCatalogue.server.stop()
        // A server that takes the request and never answers keeps the screen loading.
        val hang = ServerSocket(port)
        val held = CopyOnWriteArrayList<Socket>()
        // Holds every accepted socket open without replying. Closing hang makes accept throw, and
        // runCatching ends the loop.
        thread { runCatching { while (true) held += hang.accept() } }
        try {
            launch()
            waitFor("Загрузка…")
        } finally {
            // Closing the held sockets makes the pending request fail, which turns the loading
            // screen into the error with its retry button.
            hang.close()
            held.forEach { it.close() }
        }
        waitFor("Повторить")
        TestCatalogue.server.start(port)
        text("Повторить").performClick()
        waitFor("Смотрят сейчас")
    }

    @Test fun continueShelfReloadsOnResumeAndResumesPlayback() {
        store().remember(TitleCard("2001", "Город на холме"))
        // Season 2, episode 3 at 125 seconds should appear as S2E3 · 2:05.
        store().progress("2001", episode = 3, season = 2, seasonIndex = 1, time = 125.0)
        val scenario = launch()
        waitFor("Продолжить просмотр")
        text("S2E3 · 2:05").assertExists()
        store().remember(TitleCard("1001", "Тихая гавань"))
        store().started("1001")
        // Stepping down to STARTED and back to RESUMED runs the activity's pause and resume, which
        // reloads the continue shelf with the entry added after launch.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        waitFor("Тихая гавань")
        // The newest entry comes first; the second poster is the serial.
        compose.onAllNodesWithText("Город на холме")[0].performClick()
        // Polls with peek so the intent stays in place for startedSession to take.
        compose.waitUntil(5_000) { var started = false; scenario.onActivity { started = shadowOf(it).peekNextStartedActivity() != null }; started }
        val session = scenario.startedSession()
        // seasonIndex 1 is season 2, and the stored 125 seconds becomes the start time.
        assertEquals(listOf(1, 3, 125.0), listOf(session.seasonIndex, session.episode, session.startTime))
        assertTrue(session.playUrl().contains("season=2&episode=3"))
    }

    @Test fun detailsShowTitleAndOpenSimilarAndGoBack() {
        launch()
        waitFor("Смотрят сейчас")
        text("Город на холме").performClick()
        waitFor("Похожие")
        text("8.1 · Сериал · 2020", substring = true).assertExists()
        // Opening details also remembers the title in the store.
        assertEquals("Город на холме", store().get("2001")!!.title)
        // Scrolls the off-screen similar card into view, then fires its semantics click directly.
        text("Семь зим").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        waitFor("7.8 · Сериал", substring = true)
        text("Назад").performClick()
        waitFor("Что смотрим сегодня")
    }

    @Test fun titleWithNothingToPlaySaysUnavailable() {
        launch()
        waitFor("Смотрят сейчас")
        text("Тихая гавань").performClick()
        waitFor("Похожие")
        text("Скоро в кино").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Сейчас недоступно")
        // A title with nothing to play shows no watch button at all.
        assertEquals(0, compose.onAllNodesWithText("Смотреть").fetchSemanticsNodes().size)
    }

    @Test fun collapsTitleGetsVoiceNamesFromEmbedPage() {
        launch()
        waitFor("Смотрят сейчас")
        text("Северный маяк").performClick()
        waitFor("Похожие")
        text("Дубляж", substring = true).assertExists()
    }

    @Test fun savedPositionIsRestoredAndPickersChangeWhatPlays() {
        store().remember(TitleCard("2001", "Город на холме"))
        store().progress("2001", episode = 4, season = 2, seasonIndex = 1, time = 300.0)
        val scenario = launch()
        waitFor("Продолжить просмотр")
        // Scrolls the first scrollable container until the shelf shows. Index 1 then picks the
        // card on that shelf, since index 0 is the copy on the continue shelf.
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText("Смотрят сейчас"))
        compose.onAllNodesWithText("Город на холме")[1].performClick()
        waitFor("Продолжить")
        text("● Сезон 2").assertExists()
        text("● 4").assertExists()
        text("Сезон 1").performClick()
        text("3").performClick()
        text("Серия 3 / 8").assertExists()
        text("Смотреть").performClick()
        val session = scenario.startedSession()
        // Choosing season 1, episode 3 gives seasonIndex 0 and episode 3 in the session.
        assertEquals(listOf(0, 3), listOf(session.seasonIndex, session.episode))
        val entry = store().get("2001")!!
        // Pressing watch marks the title started and saves season 1, index 0 and episode 3 before
        // the player opens.
        assertEquals(listOf(true, 3, 1, 0), listOf(entry.started, entry.episode, entry.season, entry.seasonIndex))
    }

    @Test fun savedSeasonIsRestoredForSerialWithoutListedSeasons() {
        // The saved season 2, episode 5 should be selected even though this serial lists no
        // seasons.
        store().remember(TitleCard("2003", "Дом у озера"))
        store().progress("2003", episode = 5, season = 2, seasonIndex = 1, time = 60.0)
        launch()
        waitFor("Продолжить просмотр")
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText("Смотрят сейчас"))
        text("Город на холме").performClick()
        waitFor("Похожие")
        text("Дом у озера").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        waitFor("7.6 · Дорама", substring = true)
        text("● Сезон 2").assertExists()
        text("● 5").assertExists()
    }

    @Test fun searchButtonsOpenSearchAndBackReturns() {
        launch()
        waitFor("Смотрят сейчас")
        // Search is reached from the home screen and from a details screen, and back returns to
        // home from either.
        text("Найти").performClick()
        waitFor("Пробел")
        text("Назад").performClick()
        waitFor("Смотрят сейчас")
        text("Тихая гавань").performClick()
        waitFor("Похожие")
        text("Поиск").performClick()
        waitFor("Пробел")
    }
}
