/*
 * Runs a bottom sheet that walks the user from choosing or writing a message to picking a trusted
 * contact and an app, then hands the message to that app. SupportSheet keeps the choices in
 * remembered state and moves a Step value forward through MESSAGE, WRITE, CONTACT, APP and
 * PREVIEW, while back() retraces it, skipping steps the launching request already filled. From
 * PREVIEW, handOff builds the intent for WhatsApp, Signal or the dialer and reports whether an
 * activity started, which picks OPENED or NOT_INSTALLED. Both end screens share FallbackRow, which
 * can copy the message through copy() or return to the app choice.
 */
package consulting.helix.pads.ui.people

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PersistableBundle
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ChatBubbleOutline
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import consulting.helix.pads.data.db.ContactEntity
import consulting.helix.pads.domain.ContactApp
import consulting.helix.pads.domain.SupportLinks
import consulting.helix.pads.ui.SupportRequest
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.Avatar
import consulting.helix.pads.ui.components.ChoiceRow
import consulting.helix.pads.ui.components.PadsChip
import consulting.helix.pads.ui.components.PadsSheet
import consulting.helix.pads.ui.components.PadsTextField
import consulting.helix.pads.ui.components.PrimaryButton
import consulting.helix.pads.ui.components.SheetTitle
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space

/**
 * Used three ways: to check that Signal is installed, to pin the chat link to Signal, and to get
 * Signal's launch intent when the contact has no link.
 */
const val SIGNAL_PACKAGE = "org.thoughtcrime.securesms"

/** WhatsApp builds to try, in order. */
val WHATSAPP_PACKAGES = listOf("com.whatsapp", "com.whatsapp.w4b")

/** Where the sheet is in the flow from picking a message to handing it off. */
private enum class Step { MESSAGE, WRITE, CONTACT, APP, PREVIEW, OPENED, NOT_INSTALLED }

/**
 * Walks the user from a message to a contact and an app, then hands the
 * message off. PADS sends nothing itself: it opens the user's own app and
 * the send is pressed there.
 */
@Composable
fun SupportSheet(
    request: SupportRequest,
    onDismiss: () -> Unit,
    onAddContact: () -> Unit,
    onHelp: () -> Unit,
) {
    val context = LocalContext.current
    val container = appContainer()
    // The initial null means the contacts have not loaded yet, which the sheet treats differently
    // from an empty list.
    val contacts by container.people.contacts.collectAsStateWithLifecycle(initialValue = null)

    // What is being sent. An index past the catalogue means the custom text.
    var messageIndex by remember { mutableStateOf(request.messageIndex) }
    // Read only when messageIndex equals MESSAGES.size, and trimmed before use.
    var custom by remember { mutableStateOf("") }
    // Starts from the request, so a caller that already knows the contact skips the CONTACT step.
    var contactId by remember { mutableStateOf(request.contactId) }
    // Stays null until a row is chosen on the APP step, and is cleared again whenever a new
    // contact is picked.
    var app by remember { mutableStateOf<ContactApp?>(null) }
    var step by remember {
        // Computed once, because remember has no key, so a later change to request does not move
        // the step. For example, a request with a message index but no contact starts on CONTACT.
        mutableStateOf(
            // Skip whatever the launching request has already chosen.
            when {
                request.messageIndex == null -> Step.MESSAGE
                request.contactId == null -> Step.CONTACT
                else -> Step.APP
            }
        )
    }

    /** After the message is set, ask who unless a contact is already chosen. */
    fun afterMessage() {
        // Shared by the catalogue rows and the WRITE step's Next button, so both paths skip
        // CONTACT the same way when a contact was preset.
        step = if (contactId == null) Step.CONTACT else Step.APP
    }

    /** Back to wherever the user came from. */
    fun back() {
        // MESSAGE and OPENED fall through to the else branch and stay put, which matches the back
        // arrow being hidden on them.
        step = when (step) {
            Step.WRITE -> Step.MESSAGE
            // WRITE when the message was typed, MESSAGE when it was picked.
            Step.CONTACT -> if (messageIndex == SupportLinks.MESSAGES.size) Step.WRITE else Step.MESSAGE
            Step.APP -> when {
                // When the request preset the contact, CONTACT was never shown, so back from APP
                // returns to the message step instead.
                request.contactId != null -> if (messageIndex == SupportLinks.MESSAGES.size) {
                    Step.WRITE
                } else {
                    Step.MESSAGE
                }
                else -> Step.CONTACT
            }
            // Both lead back to the app list, where app is still set and the user can choose
            // again.
            Step.PREVIEW, Step.NOT_INSTALLED -> Step.APP
            else -> step
        }
    }

    // Theme colours, shadowed inside the CONTACT loop by a contact also named c.
    val c = PadsTheme.colors

    // A catalogue index gives that text, any other non-null index gives the trimmed custom text,
    // and null gives an empty string. With three catalogue messages, index 1 is the second message
    // and index 3 is the typed text.
    val message = when {
        messageIndex != null && messageIndex in SupportLinks.MESSAGES.indices ->
            SupportLinks.MESSAGES[messageIndex!!]
        messageIndex != null -> custom.trim()
        else -> ""
    }

    val list = contacts
    // Null when no contact is chosen or when the chosen id is not in the loaded list.
    val contact = list?.firstOrNull { it.id == contactId }

    PadsSheet(onDismiss = onDismiss) {
        // Nothing to show until the contacts have loaded.
        if (list == null) return@PadsSheet

        // No trusted contact is not a dead end; it is a different job. Say so.
        if (list.isEmpty()) {
            SheetTitle(
                title = "Who would you like to reach?",
                body = "Add someone you trust first. They don't need PADS.",
            )
            PrimaryButton(
                text = "Add a trusted contact",
                onClick = onAddContact,
                icon = Icons.Rounded.Add,
                modifier = Modifier.fillMaxWidth(),
            )
            HelpLink(onHelp)
            return@PadsSheet
        }

        // MESSAGE and OPENED have no step to go back to.
        if (step !in setOf(Step.MESSAGE, Step.OPENED)) {
            // The same arrow serves every step that shows it; back() decides the target from the
            // current step.
            IconButton(onClick = ::back, modifier = Modifier.padding(start = 0.dp)) {
                Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Back", tint = c.ink)
            }
        }

        when (step) {
            Step.MESSAGE -> {
                SheetTitle(
                    title = "What would help?",
                    body = "Pick a message. You can change it before it's sent.",
                )
                // Each row stores its own index, so the message is re-read from the catalogue on
                // every recomposition.
                SupportLinks.MESSAGES.forEachIndexed { index, text ->
                    ChoiceRow(
                        title = text,
                        onClick = {
                            messageIndex = index
                            afterMessage()
                        },
                    )
                }
                // MESSAGES.size is the marker for the custom message that both message and back()
                // test for.
                ChoiceRow(
                    title = "Write my own message",
                    onClick = {
                        messageIndex = SupportLinks.MESSAGES.size
                        step = Step.WRITE
                    },
                    icon = Icons.Rounded.Edit,
                )
                Text(
                    text = "Messages leave PADS and are covered by that app's privacy settings.",
                    style = MaterialTheme.typography.bodySmall,
                    color = c.inkMuted,
                )
                HelpLink(onHelp)
            }

            Step.WRITE -> {
                SheetTitle(title = "Your message")
                // Input is capped at 500 characters. Only three lines show, and longer text
                // scrolls inside the field.
                PadsTextField(
                    value = custom,
                    onValueChange = { custom = it },
                    label = "Write it how you'd say it",
                    singleLine = false,
                    maxLines = 3,
                    maxLength = 500,
                )
                // Disabled for blank text, so a typed message reaching the later steps is never
                // empty after trimming.
                PrimaryButton(
                    text = "Next",
                    onClick = ::afterMessage,
                    enabled = custom.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            Step.CONTACT -> {
                SheetTitle(title = "Who would you like to reach?")
                // Inside this loop c is the contact, not the theme colours.
                list.forEach { c ->
                    ChoiceRow(
                        title = c.name,
                        onClick = {
                            contactId = c.id
                            app = null
                            step = Step.APP
                        },
                        subtitle = listOf(c.role, c.availability)
                            .filter { it.isNotBlank() }.joinToString(" · "),
                    )
                }
            }

            Step.APP -> {
                // If the chosen contact is gone from the list, the step is reset during
                // composition, so the next recomposition shows the contact list instead.
                if (contact == null) {
                    step = Step.CONTACT
                    return@PadsSheet
                }
                SheetTitle(title = "How should we reach ${contact.name}?")
                // The row whose app equals this value is marked selected and labelled Preferred.
                // The order of the rows comes from availableApps().
                val preferred = ContactApp.from(contact.preferred)
                contact.availableApps().forEach { a ->
                    ChoiceRow(
                        title = a.label,
                        onClick = {
                            app = a
                            step = Step.PREVIEW
                        },
                        icon = if (a == ContactApp.PHONE) Icons.Rounded.Phone else Icons.Rounded.ChatBubbleOutline,
                        selected = a == preferred,
                        trailing = if (a == preferred) "Preferred" else null,
                    )
                }
            }

            Step.PREVIEW -> {
                // Both guards render nothing past the title-less back arrow if the contact or app
                // is missing.
                if (contact == null) return@PadsSheet
                val a = app ?: return@PadsSheet
                SheetTitle(title = "Check your message")

                Row(
                    horizontalArrangement = Arrangement.spacedBy(Space.S3),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Avatar(contact.initials())
                    Column {
                        Text(
                            "To ${contact.name}",
                            style = MaterialTheme.typography.bodyMedium,
                            color = c.ink,
                        )
                        Text(
                            "Using ${a.label}",
                            style = MaterialTheme.typography.bodySmall,
                            color = c.inkMuted,
                        )
                    }
                }

                // The message is shown exactly as it will be handed off.
                if (a == ContactApp.PHONE) {
                    Text(
                        text = "This opens your phone app ready to call ${contact.name}. You press call.",
                        style = MaterialTheme.typography.bodyLarge,
                        color = c.ink,
                    )
                } else {
                    // Messaging apps show the exact text that handOff will pass, since it uses the
                    // same message value.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(c.surfaceSunken)
                            .padding(Space.S4),
                    ) {
                        Text(message, style = MaterialTheme.typography.bodyMedium, color = c.ink)
                    }
                }

                // Signal gets the message through the clipboard, so say where
                // it opens and that the message must be pasted.
                if (a == ContactApp.SIGNAL) {
                    // This mirrors handOff: a Signal link for the contact opens the chat,
                    // otherwise Signal's launch intent opens the app.
                    val openTarget = if (SupportLinks.signalUrl(contact.signal) != null) {
                        "${contact.name}'s chat"
                    } else {
                        "on its home screen"
                    }
                    Text(
                        text = "Signal opens $openTarget with your message copied. Paste it, then press Send.",
                        style = MaterialTheme.typography.bodySmall,
                        color = c.inkMuted,
                    )
                }

                // Only a launch that returns true counts as opened. A missing package or an
                // ActivityNotFoundException both lead to NOT_INSTALLED.
                PrimaryButton(
                    text = if (a == ContactApp.PHONE) "Call ${contact.name}" else "Open ${a.label}",
                    onClick = {
                        val launched = handOff(context, contact, a, message)
                        step = if (launched) Step.OPENED else Step.NOT_INSTALLED
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            Step.OPENED -> {
                // The fallback only shapes the icon and wording if app is somehow null here.
                // OPENED is normally reached with app set.
                val a = app ?: ContactApp.WHATSAPP
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(Space.S3),
                ) {
                    Box(
                        modifier = Modifier
                            .size(64.dp)
                            .clip(CircleShape)
                            .background(c.sandSoft),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            if (a == ContactApp.PHONE) Icons.Rounded.Phone else Icons.Rounded.ChatBubbleOutline,
                            contentDescription = null,
                            tint = c.sandInk,
                        )
                    }
                    Text(
                        if (a == ContactApp.PHONE) "Opened your phone app" else "Opened ${a.label}",
                        style = MaterialTheme.typography.titleLarge,
                        color = c.ink,
                    )
                    Text(
                        text = when (a) {
                            ContactApp.PHONE -> "Press call when you're ready."
                            ContactApp.SIGNAL -> "Paste your message, then press Send there."
                            else -> "Please press Send there."
                        },
                        style = MaterialTheme.typography.bodyLarge,
                        color = c.inkMuted,
                        textAlign = TextAlign.Center,
                    )
                }
                // After this it is the user's message in the user's app. PADS
                // sends nothing.
                PrimaryButton(text = "Done", onClick = onDismiss, modifier = Modifier.fillMaxWidth())

                // Trying another way keeps the message and contact and returns to the app list.
                FallbackRow(message) { step = Step.APP }
            }

            // A deep link that failed on this phone. The alternative must be
            // complete and must not strand the user.
            Step.NOT_INSTALLED -> {
                SheetTitle(
                    title = "${app?.label ?: "That app"} didn't open",
                    body = "It may not be installed on this phone. Try another way:",
                )
                FallbackRow(message) { step = Step.APP }
            }
        }
    }
}

/** Copy keeps the message usable when no app took it, or lets the user try another app. */
@Composable
private fun FallbackRow(message: String, onTryAnother: () -> Unit) {
    val context = LocalContext.current
    // Local to each FallbackRow, so the Copied label resets when the row leaves composition, for
    // example after going back to the app list.
    var copied by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Space.S2, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top,
    ) {
        // The copy chip is hidden when there is no text worth copying.
        if (message.isNotBlank()) {
            PadsChip(
                label = if (copied) "Copied" else "Copy message",
                onClick = { copy(context, message); copied = true },
                icon = Icons.Rounded.ContentCopy,
            )
        }
        PadsChip(label = "Try another way", onClick = onTryAnother)
    }
}

@Composable
private fun HelpLink(onHelp: () -> Unit) {
    TextButton(onClick = onHelp, modifier = Modifier.fillMaxWidth()) {
        Text("Need help?")
    }
}

/**
 * True only when the package has a launcher activity. On Android 11 and later, the result also
 * depends on package visibility for the querying app.
 */
fun installed(context: Context, pkg: String): Boolean =
    context.packageManager.getLaunchIntentForPackage(pkg) != null

/** Copy with the sensitive-clipboard flag, so a message stays out of previews. */
fun copy(context: Context, text: String) {
    // The sensitive flag is added only on API 33 and later; on older versions the text is copied
    // without it.
    val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    manager.setPrimaryClip(
        ClipData.newPlainText("PADS message", text).apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                description.extras = PersistableBundle().apply {
                    putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
                }
            }
        },
    )
}

/** Returns whether something opened. */
fun handOff(context: Context, contact: ContactEntity, app: ContactApp, message: String): Boolean {
    // Only ActivityNotFoundException is caught. Any other exception from startActivity propagates
    // to the caller.
    return try {
        when (app) {
            ContactApp.WHATSAPP -> {
                // Pin the first installed WhatsApp build, personal before Business.
                val pkg = WHATSAPP_PACKAGES.firstOrNull { installed(context, it) } ?: return false
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(SupportLinks.whatsAppUrl(contact.whatsapp, message)),
                    ).setPackage(pkg),
                )
            }

            ContactApp.SIGNAL -> {
                // Signal gets no prefilled text: the message is copied, then the
                // contact's chat opens, or Signal itself when there is no link.
                if (!installed(context, SIGNAL_PACKAGE)) return false
                // The copy happens before the launch, so the clipboard holds the message even if
                // the launch then fails.
                copy(context, message)
                val link = SupportLinks.signalUrl(contact.signal)
                val intent = if (link != null) {
                    Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        .setPackage(SIGNAL_PACKAGE)
                } else {
                    context.packageManager.getLaunchIntentForPackage(SIGNAL_PACKAGE)
                } ?: return false
                context.startActivity(intent)
            }

            ContactApp.PHONE -> {
                // Place no call. Put the digits into the dialer and let the
                // person press the call button themselves.
                val number = contact.phone.ifBlank { contact.whatsapp }
                // ACTION_DIAL only fills in the dialer and needs no call permission; the call
                // itself is the user's action.
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(SupportLinks.telUri(number))))
            }
        }
        // True means an activity was started, not that anything was sent or called.
        true
    } catch (_: ActivityNotFoundException) {
        false
    }
}
