/*
 * Picks the app's top-level surface from the loaded settings and the lock state, and routes the
 * onboarding and unlock callbacks to the container.
 */
package consulting.helix.pads.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.prefs.Settings
import consulting.helix.pads.ui.lock.LockScreen
import consulting.helix.pads.ui.lock.OnboardingScreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class PadsRootContent(
    private val settings: Settings?,
    private val scope: CoroutineScope,
    private val container: AppContainer,
    private val locked: State<Boolean>,
) {
    /** Chooses which root surface to show: a blank box until settings load, onboarding, the lock screen or the main navigation. */
    @Composable operator fun invoke() {
        // Order matters: the null check guards the onboarding check, and onboarding outranks the
        // lock.
        when {
            settings == null -> Box(modifier = Modifier.fillMaxSize())
            // The callback awaits completeOnboarding before unlocking, so if it throws, unlock
            // never runs.
            !settings.onboardingDone -> OnboardingScreen(
                onDone = { name ->
                    scope.launch { container.settings.completeOnboarding(name); container.unlock() }
                },
            )
            // Reading locked.value during composition recomposes this when the lock state changes.
            locked.value -> LockScreen(onUnlocked = { container.unlock() })
            else -> MainNav()
        }
    }
}
