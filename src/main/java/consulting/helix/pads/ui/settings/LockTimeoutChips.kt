/*
 * Shows one chip per lock timeout in a flow row, reading the current settings from a Compose state
 * and saving a tapped choice through the settings store in a coroutine on the given scope.
 */
package consulting.helix.pads.ui.settings

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.prefs.Settings
import consulting.helix.pads.ui.components.PadsChip

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Lock timeout options: 1, 2 or 5 minutes. */
class LockTimeoutChips(
    private val scope: CoroutineScope,
    private val container: AppContainer,
    private val state: State<Settings>,
) {
    @Composable
    fun FlowRowScope.Content() {
        // A chip is selected only when the stored minutes equal its value exactly, so any other
        // stored value leaves all three unselected.
        listOf(1, 2, 5).forEach { m ->
            PadsChip(
                label = "$m min",
                selected = state.value.lockTimeoutMinutes == m,
                onClick = remember(scope, container, m) {
                    { scope.launch { container.settings.setLockTimeout(m) } }
                },
            )
        }
    }
}
