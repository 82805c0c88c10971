package consulting.helix.pads.scratchpeople

import consulting.helix.pads.MainActivity
import consulting.helix.pads.PadsApp
import consulting.helix.pads.AppContainer
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import consulting.helix.pads.stubs.installStubs
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource

/**
 * The real app, MainActivity launched through PadsApp, with the phone's stand-ins installed.
 * [name] non-null: onboarding was done before the launch; [unlocked]: the lock was passed.
 */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
abstract class AppTest2(private val name: String? = "Sam", private val unlocked: Boolean = true) {
    init { installStubs() }

    val app: PadsApp get() = ApplicationProvider.getApplicationContext()
    val container: AppContainer get() = app.container

    @get:Rule(order = 0)
    val before = object : ExternalResource() {
        override fun before() {
            if (name != null) runBlocking { container.settings.completeOnboarding(name) }
            if (unlocked) container.unlock()
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>(kotlinx.coroutines.Dispatchers.Main)

    fun text(s: String, substring: Boolean = false): SemanticsNodeInteraction =
        rule.onNodeWithText(s, substring = substring, useUnmergedTree = true)

    fun click(s: String) { rule.onNodeWithText(s).performClick(); rule.waitForIdle() }
    fun clickDesc(s: String) { rule.onNodeWithContentDescription(s).performClick(); rule.waitForIdle() }

    fun waitFor(s: String) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(s, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }
}
