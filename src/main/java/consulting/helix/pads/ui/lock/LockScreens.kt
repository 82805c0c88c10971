/*
 * Two Compose screens run before the main app content. LockScreen is a gate: it asks the platform
 * biometric prompt for a biometric or the device credential and calls onUnlocked when that
 * succeeds. If the device has no usable lock, it shows a button that skips authentication instead.
 * OnboardingScreen is a wizard over a saveable step index: three intro pages come first, then a
 * name step whose value goes to onDone. Both screens lay out a top content block and bottom
 * actions with SpaceBetween and read their palette from PadsTheme.colors.
 */
package consulting.helix.pads.ui.lock

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Fingerprint
import androidx.compose.material.icons.rounded.Shield
import androidx.compose.material.icons.rounded.Spa
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import consulting.helix.pads.ui.components.Cairn
import consulting.helix.pads.ui.components.PrimaryButton
import consulting.helix.pads.ui.components.padsTextFieldColors
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space

/**
 * The same flag set goes both to canAuthenticate and to setAllowedAuthenticators, so the
 * availability check and the prompt agree. On API 30 and up it allows strong biometrics or the
 * device credential. Below that it also allows weak biometrics.
 */
private fun authenticators(): Int =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL
    } else {
        @Suppress("DEPRECATION")
        BiometricManager.Authenticators.BIOMETRIC_WEAK or BiometricManager.Authenticators.BIOMETRIC_STRONG or
            BiometricManager.Authenticators.DEVICE_CREDENTIAL
    }

/**
 * KeyguardManager.isDeviceSecure is true when a PIN, pattern or password is set. LockScreen uses
 * it as a second signal besides canAuthenticate, because a lock can exist even when no biometric
 * is enrolled.
 */
private fun deviceIsSecure(context: Context): Boolean {
    val km = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
    return km.isDeviceSecure
}

/** Gate in front of the space; unlocks with biometrics or the device credential. */
@Composable
fun LockScreen(onUnlocked: () -> Unit) {
    val context = LocalContext.current
    // Precondition: the screen must be hosted in a FragmentActivity, because the BiometricPrompt
    // constructor below takes one. Under any other context this cast throws.
    val activity = context as FragmentActivity
    val c = PadsTheme.colors
    // This holds the last non-cancel error text from the prompt. When it is null, no message line
    // is drawn under "Touch to unlock".
    var message by remember { mutableStateOf<String?>(null) }

    // remember has no keys, so both checks run once while this screen stays in composition. A lock
    // added in system settings meanwhile is not seen until the screen is composed again.
    val canAuth = remember { BiometricManager.from(context).canAuthenticate(authenticators()) }
    val secure = remember { deviceIsSecure(context) }
    // Device credential / biometric works only if the device has a lock. Without
    // one we degrade gracefully rather than strand the user behind an impossible prompt.
    val noLock = canAuth != BiometricManager.BIOMETRIC_SUCCESS && !secure

    // Each call builds a new callback and prompt. The main executor delivers callbacks on the main
    // thread, so writing the Compose state message from them is on the UI thread. The early return
    // matters because LaunchedEffect calls this even when noLock is true, and that prompt could
    // never succeed.
    fun prompt() {
        if (noLock) return
        val executor = ContextCompat.getMainExecutor(context)
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                // The message is cleared before unlocking so an old error is not shown if the
                // screen comes back.
                message = null
                onUnlocked()
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                // Cancellations return null, which clears the line. These are a back press or
                // dismissal, the negative button, and a system cancel such as the app going to the
                // background. Any other error, such as a lockout, shows the platform's own text. A
                // fingerprint that does not match raises onAuthenticationFailed instead, which is
                // not overridden, so no message appears and the prompt keeps listening.
                message = when (errorCode) {
                    BiometricPrompt.ERROR_USER_CANCELED,
                    BiometricPrompt.ERROR_NEGATIVE_BUTTON,
                    BiometricPrompt.ERROR_CANCELED,
                    -> null
                    else -> errString.toString()
                }
            }
        }
        val bp = BiometricPrompt(activity, executor, callback)
        // No negative button text is set. When DEVICE_CREDENTIAL is allowed, the prompt supplies
        // its own fallback, and the androidx builder rejects a negative button in that mode.
        bp.authenticate(
            BiometricPrompt.PromptInfo.Builder()
                .setTitle("Unlock PADS")
                .setSubtitle("Your space stays private")
                .setAllowedAuthenticators(authenticators())
                .build(),
        )
    }

    // Open the biometric sheet automatically.
    LaunchedEffect(Unit) { prompt() }

    // SpaceBetween pins the brand block to the top and the unlock controls to the bottom.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .padding(horizontal = Space.S5, vertical = Space.S7),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Space.S4), horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(Modifier.height(Space.S7))
            Cairn(Modifier.size(width = 128.dp, height = 96.dp))
            Text("PADS", color = c.harbour, style = MaterialTheme.typography.displaySmall)
            Text(
                "Plan · Action · Direct · Settle",
                style = MaterialTheme.typography.bodyMedium,
                color = c.inkMuted,
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(Space.S4), horizontalAlignment = Alignment.CenterHorizontally) {
            // When noLock is true, no prompt is ever shown, so this branch is the only way past
            // the gate.
            if (noLock) {
                Text(
                    "Your phone has no screen lock, so PADS can't lock itself. " +
                        "Set a fingerprint or PIN in your phone's settings to keep your " +
                        "space private.",
                    color = c.ink,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // This calls onUnlocked directly with no authentication, the same callback a
                // successful prompt uses.
                PrimaryButton(text = "Continue for now", onClick = onUnlocked, modifier = Modifier.fillMaxWidth())
            } else {
                // Tapping the circle runs prompt() again, which is how the user retries after
                // cancelling the automatic prompt.
                Box(
                    modifier = Modifier
                        .size(88.dp)
                        .clip(CircleShape)
                        .background(c.surfaceRaised)
                        .border(1.5.dp, c.lineStrong, CircleShape)
                        .clickable(role = Role.Button, onClickLabel = "Unlock") { prompt() },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        Icons.Rounded.Fingerprint,
                        contentDescription = "Unlock",
                        modifier = Modifier.size(40.dp),
                        tint = c.primary,
                    )
                }
                Text("Touch to unlock", style = MaterialTheme.typography.bodyMedium, color = c.ink)
                // This line appears only after a non-cancel error. A success or a cancel sets
                // message back to null.
                message?.let {
                    Text(
                        it,
                        color = c.inkMuted,
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                    )
                }
            }
            Text(
                "Your space stays locked and hidden from the recent-apps screen.",
                color = c.inkMuted,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
                modifier = Modifier.widthIn(max = 280.dp),
            )
        }
    }
}

/** A short intro, then an optional name, handed to [onDone]. */
@Composable
fun OnboardingScreen(onDone: (name: String) -> Unit) {
    val c = PadsTheme.colors
    // `rememberSaveable` so the wizard and a half-typed name survive rotation
    // or a brief process kill mid-onboarding.
    var step by rememberSaveable { mutableIntStateOf(0) }
    // Both step and name are saved this way, so a rotation returns the user to the same page with
    // the same text.
    var name by rememberSaveable { mutableStateOf("") }

    // The three intro pages, then a final step that asks for a name.
    val pages = listOf(
        Triple(
            "A calm place to steady your days",
            "Check in, plan a little, set things down, and reach your people when you need them.",
            0,
        ),
        Triple(
            "Private by default",
            "Everything you add stays on this phone, encrypted. Nothing is shared unless you choose to share it, one item at a time.",
            1,
        ),
        Triple(
            "Never another obligation",
            "No streaks, no scores, no guilt. Skip a day whenever you like. Reminders stay off unless you turn them on.",
            2,
        ),
    )

    // imePadding lifts the actions above the soft keyboard while the name field has focus.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .safeDrawingPadding()
            .imePadding()
            .padding(horizontal = Space.S5, vertical = Space.S6),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Content area.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Space.S5, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Steps 0, 1 and 2 index pages. Any step at or past pages.size, which is 3 here, is
            // the name step.
            if (step < pages.size) {
                // Each Triple is read as title, body and an art code.
                val (title, body, art) = pages[step]
                Box(modifier = Modifier.size(140.dp), contentAlignment = Alignment.Center) {
                    // Art code 0 draws the Cairn. Any other code draws a circled icon.
                    if (art == 0) {
                        Cairn(Modifier.size(width = 140.dp, height = 105.dp))
                    } else {
                        Box(
                            modifier = Modifier
                                .size(120.dp)
                                .clip(CircleShape)
                                .background(c.surfaceRaised)
                                .border(1.5.dp, c.lineStrong, CircleShape),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Code 1 shows the shield. Every other non-zero code, 2 here, shows
                            // the spa icon. The icon has no content description because the title
                            // beside it carries the meaning.
                            Icon(
                                imageVector = if (art == 1) Icons.Rounded.Shield else Icons.Rounded.Spa,
                                contentDescription = null,
                                modifier = Modifier.size(52.dp),
                                tint = c.primary,
                            )
                        }
                    }
                }
                Text(title, style = MaterialTheme.typography.headlineSmall, color = c.ink, textAlign = TextAlign.Center)
                Text(
                    body,
                    style = MaterialTheme.typography.bodyLarge,
                    color = c.inkMuted,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.widthIn(max = 320.dp),
                )
            } else {
                Cairn(Modifier.size(width = 112.dp, height = 84.dp))
                Text(
                    "What should we call you?",
                    style = MaterialTheme.typography.headlineSmall,
                    color = c.ink,
                    textAlign = TextAlign.Center,
                )
                // The name is capped at 40 characters: a pasted 50-character string keeps its
                // first 40. singleLine keeps it on one line.
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it.take(40) },
                    placeholder = { Text("Your name") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    colors = padsTextFieldColors(),
                )
                Text(
                    "PADS opens with your fingerprint or phone PIN. You can change reminders and privacy any time in Settings.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = c.inkMuted,
                    textAlign = TextAlign.Center,
                )
            }
        }

        // Pager dots + actions.
        Column(verticalArrangement = Arrangement.spacedBy(Space.S3), horizontalAlignment = Alignment.CenterHorizontally) {
            // The range 0..pages.size is inclusive, so it gives four dots, one per intro page plus
            // the name step. The current step's dot is widened from 8 dp to 20 dp. For example, at
            // step 3 the last dot is the wide one.
            Row(horizontalArrangement = Arrangement.spacedBy(Space.S2), verticalAlignment = Alignment.Top) {
                // One dot per intro page plus one for the name step.
                for (i in 0..pages.size) {
                    Box(
                        modifier = Modifier
                            .height(8.dp)
                            .width(if (i == step) 20.dp else 8.dp)
                            .clip(CircleShape)
                            .background(if (i == step) c.primary else c.lineStrong),
                    )
                }
            }
            Spacer(Modifier.height(Space.S2))
            if (step < pages.size) {
                // Next from step 2 goes to step 3, which switches both the content and these
                // actions to the name step.
                PrimaryButton(text = "Next", onClick = { step += 1 }, modifier = Modifier.fillMaxWidth())
                // Skip jumps straight to the name step, so the name step is reached whichever
                // button is used.
                TextButton(onClick = { step = pages.size }) {
                    Text("Skip", color = c.primary)
                }
            } else {
                // The name goes to onDone exactly as typed, with no trimming. It may be empty,
                // since the field is optional.
                PrimaryButton(text = "Start", onClick = { onDone(name) }, modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
