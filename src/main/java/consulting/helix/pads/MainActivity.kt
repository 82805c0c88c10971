/*
 * Hosts the Compose UI with screen capture blocked by default, and locks the container when the
 * app comes back after being off screen for at least the lock timeout. onStop stamps the time into
 * the container, and onStart compares it with the timeout that the settings flow keeps current,
 * then clears it.
 */
package consulting.helix.pads

import android.os.Bundle
import android.os.SystemClock
import android.view.WindowManager

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import consulting.helix.pads.ui.PadsRoot
import consulting.helix.pads.ui.theme.PadsTheme

import kotlinx.coroutines.launch

class MainActivity : FragmentActivity() {

    /** Kept in the process's container, so an activity made anew after back still sees it. */
    private var backgroundedAt: Long
        get() = (application as PadsApp).container.backgroundedAt
        set(value) { (application as PadsApp).container.backgroundedAt = value }
    /**
     * Two minutes until the settings flow first emits; then lockTimeoutMinutes times 60,000, so 5
     * minutes gives 300,000 ms.
     */
    private var lockTimeoutMs = 2 * 60 * 1000L

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Set before settings arrive, so the first frames are already blocked.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE,
        )

        val container = (application as PadsApp).container
        lifecycleScope.launch {
            container.settings.settings.collect { s ->
                lockTimeoutMs = s.lockTimeoutMinutes * 60_000L
                // FLAG_SECURE: no screenshots, no screen recording, blank in recents.
                // It stays on unless the settings allow screenshots.
                if (s.allowScreenshots) window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                else window.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE,
                )
            }
        }

        setContent { PadsTheme { PadsRoot() } }
    }

    override fun onStop() {
        super.onStop()
        backgroundedAt = SystemClock.elapsedRealtime()
    }

    override fun onStart() {
        super.onStart()
        // The zero check skips a start with no earlier stop; stopped at 10,000 ms and started at
        // 130,000 ms with a 120,000 ms timeout locks.
        if (backgroundedAt != 0L &&
            SystemClock.elapsedRealtime() - backgroundedAt >= lockTimeoutMs
        ) {
            (application as PadsApp).container.lock()
        }
        // Zero marks the app as on screen again.
        backgroundedAt = 0L
    }
}
