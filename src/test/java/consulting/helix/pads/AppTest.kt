package consulting.helix.pads

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import consulting.helix.pads.stubs.installStubs
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource

/**
 * The real app, MainActivity launched through PadsApp, with the phone's stand-ins installed.
 * [name] non-null: onboarding was done before the launch; [unlocked]: the lock was passed.
 * [effectContext] Dispatchers.Main keeps the screens' coroutines on the main thread, as on the phone:
 * with the rule's own dispatcher they resume on Room's threads, and a screen that navigates after a
 * save then throws "setCurrentState must be called on the main thread".
 */
@OptIn(ExperimentalTestApi::class)
abstract class AppTest(
    private val name: String? = "Sam",
    private val unlocked: Boolean = true,
    effectContext: CoroutineContext = EmptyCoroutineContext,
) {
    init { installStubs() }

    val app: PadsApp get() = ApplicationProvider.getApplicationContext()
    val container: AppContainer get() = app.container

    @get:Rule(order = 0)
    val before = object : ExternalResource() {
        override fun before() {
            // The DataStore outlives each test's app in Robolectric's sandbox: start from empty.
            runBlocking { container.settings.clear() }
            if (name != null) runBlocking { container.settings.completeOnboarding(name) }
            if (unlocked) container.unlock()
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>(effectContext)

    fun text(s: String, substring: Boolean = false): SemanticsNodeInteraction =
        rule.onNodeWithText(s, substring = substring, useUnmergedTree = true)

    /** Clicks the one node with this text, once the app has shown it (lists update after their writes). */
    fun click(s: String) {
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(s)).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(s).performClick()
        rule.waitForIdle()
    }
    /** The clickable node with this text, once shown: the bottom bar comes after the settings load. */
    fun clickable(s: String): SemanticsNodeInteraction {
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(s) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        return rule.onNode(hasText(s) and hasClickAction())
    }
    fun clickDesc(s: String) {
        rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription(s).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription(s).performClick()
        rule.waitForIdle()
    }

    fun waitFor(s: String) = rule.waitUntil(15_000) {
        rule.onAllNodes(hasText(s, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }
}
