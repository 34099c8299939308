package vip.bkinopoisk.tv.ui.search

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import vip.bkinopoisk.tv.MainActivity
import vip.bkinopoisk.tv.TestCatalogue

@RunWith(RobolectricTestRunner::class)
// A TV-sized screen: on the default phone-sized one most keyboard keys lie off-screen and take no clicks.
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
class SearchScreenTest {
    /**
     * An empty rule: ActivityScenario launches the activity, and the rule only finds and drives
     * its Compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var activity: Activity

    @Before fun openSearch() {
        TestCatalogue.setUp()
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        click("Найти")
        // Makes sure the search screen is showing, by its placeholder, before any test starts.
        compose.onNodeWithText("Введите название").assertExists()
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()
    private fun waitFor(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test fun typeTwoLettersFindsTitleAndOpensIt() {
        click("Г")
        compose.waitForIdle()
        // One letter: settled at once (not loading), no results and no "nothing found".
        assertEquals(listOf(0, 0, 0), listOf("Загрузка…", "Город на холме", "Ничего не найдено").map(::count))
        click("О")
        // The second letter is expected to start a search. The title must then appear exactly
        // once, not duplicated in the list.
        waitFor("Город на холме")
        compose.onAllNodesWithText("Город на холме").assertCountEquals(1)
        click("Город на холме")
        // The click opens the detail screen, and waiting for its Похожие label shows that the
        // details have loaded.
        waitFor("Похожие")
        compose.onNodeWithText("Город на холме").assertExists()
        compose.onNodeWithText("Три сезона", substring = true).assertExists()
    }

    @Test fun voiceAnswerBecomesQuery() {
        click("Голос")
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.action)
        // No recognizer actually runs; the test hands back "город" as the activity result, as if
        // it had been spoken.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("город")))
        waitFor("Город на холме")
        compose.onNodeWithText("город").assertExists()
    }

    @Test fun backspaceAndClearEditQuery() {
        click("Г"); click("Ъ")
        waitFor("Ничего не найдено")
        // Going back to one letter is expected to clear the not-found message, since a single
        // letter triggers no search.
        click("⌫")
        compose.waitForIdle()
        assertEquals(0, count("Ничего не найдено"))
        // One "Г" node is the query text and the other is its keyboard key.
        assertEquals(2, count("Г")) // query text and its key
        click("Очистить")
        compose.onNodeWithText("Введите название").assertExists()
    }
}
