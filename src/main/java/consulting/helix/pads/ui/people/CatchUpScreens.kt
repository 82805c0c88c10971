/*
 * Provides the catch-up composer: a Compose screen where someone writes a short note for a chosen
 * contact, saves it through the container's catchUps store, optionally opens it in a messaging app
 * or copies it, adds its next steps to My Plan, or deletes it, plus small helpers for picking a
 * default contact and labelling saved notes. Editor fields live in saveable state. One effect
 * loads an existing note into them once, and another preselects a contact once contacts arrive.
 * Every recomposition rebuilds a CatchUp.Draft from the fields. persist() writes that draft and
 * then records the returned id in loadedId, which makes later saves update the same row and
 * re-runs the load effect to refresh `saved`. The share sheet, the plan button and the delete
 * button depend on that `saved` record or on the selected contact.
 */
package consulting.helix.pads.ui.people

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChatBubbleOutline
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import consulting.helix.pads.data.db.CatchUpEntity
import consulting.helix.pads.data.db.ContactEntity
import consulting.helix.pads.domain.CatchUp
import consulting.helix.pads.domain.ContactApp
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.ConfirmDialog
import consulting.helix.pads.ui.components.DangerButton
import consulting.helix.pads.ui.components.InfoNote
import consulting.helix.pads.ui.components.PadsChip
import consulting.helix.pads.ui.components.PadsTextField
import consulting.helix.pads.ui.components.PrimaryButton
import consulting.helix.pads.ui.components.QuietButton
import consulting.helix.pads.ui.components.SectionLabel
import consulting.helix.pads.ui.components.TalkButton
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.components.ChoiceRow
import consulting.helix.pads.ui.components.PadsSheet
import consulting.helix.pads.ui.components.SheetTitle
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space
import kotlinx.coroutines.launch

/** Contact key meaning "no one chosen". */
private const val NO_CONTACT = -1L

/**
 * Preselection for the composer: the first contact with the mentor role,
 * or null when there is none.
 */
internal fun List<ContactEntity>.defaultCatchUpContact(): ContactEntity? =
    firstOrNull { it.role == "Mentor" }

/**
 * The headline for a note: the first line of the first non-blank answer
 * (going well, talk about, on my mind), or "Catch-up".
 */
internal fun CatchUpEntity.headline(): String =
    goingWell.ifBlank { talkAbout.ifBlank { onMyMind.ifBlank { "Catch-up" } } }.lineSequence().first()

/** "Who · day · where it went", telling whether it was opened in a messaging app. */
internal fun CatchUpEntity.subtitle(): String {
    // createdAt is turned into a day first, and that day is formatted as a short label.
    val day = LocalDays.shortLabel(LocalDays.dayOf(createdAt))
    val who = contactName.ifBlank { "No one chosen" }
    // A non-null sharedAt chooses the messaging-app suffix; for example, a blank contactName and
    // null sharedAt give "No one chosen · <day> · kept on this phone".
    val state = if (sharedAt != null) " · opened in your messaging app" else " · kept on this phone"
    return "$who · $day$state"
}

/** Compose a note to share with a trusted person. `id == 0` is a new one. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CatchUpScreen(id: Long, actions: AppActions) {
    val c = appContainer()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val colors = PadsTheme.colors

    // Both lists start empty until their flows emit, so the preselect effect below waits for a
    // non-empty contacts list.
    val contacts by c.people.contacts.collectAsStateWithLifecycle(initialValue = emptyList())
    val goals by c.life.goals.collectAsStateWithLifecycle(initialValue = emptyList())

    // Starts as the route id and becomes the stored id after the first persist, so later saves
    // pass it as existingId and the load effect re-keys on it.
    val loadedId = rememberSaveable { mutableLongStateOf(id) }
    // True at once for a new note because there is nothing to load; for an existing note it turns
    // true only after the load, and the save buttons stay disabled until then.
    val prefilled = rememberSaveable { mutableStateOf(id == 0L) }

    // NO_CONTACT stands in for null in the saveable long state; pickedContact marks that a contact
    // was already set, loaded or defaulted, so the default is applied at most once.
    var contactId by rememberSaveable { mutableLongStateOf(NO_CONTACT) }
    var pickedContact by rememberSaveable { mutableStateOf(false) }
    var goingWell by rememberSaveable { mutableStateOf("") }
    var onMyMind by rememberSaveable { mutableStateOf("") }
    var talkAbout by rememberSaveable { mutableStateOf("") }
    // The three step fields hold the first three lines of the note's tryNext text.
    var step1 by rememberSaveable { mutableStateOf("") }
    var step2 by rememberSaveable { mutableStateOf("") }
    var step3 by rememberSaveable { mutableStateOf("") }
    var chosenGoals by rememberSaveable { mutableStateOf("") }
    // Saveable so the "Add next steps" button stays disabled after a configuration change.
    var stepsSent by rememberSaveable { mutableStateOf(false) }

    // Not saveable, because the load effect fetches it again from the saveable loadedId.
    var saved by remember { mutableStateOf<CatchUpEntity?>(null) }
    var working by remember { mutableStateOf(false) }
    var chooserOpen by remember { mutableStateOf(false) }
    var deleteOpen by remember { mutableStateOf(false) }

    // Load an existing note. Its fields fill the editor only once, so a rerun
    // after a save does not overwrite what was typed.
    LaunchedEffect(loadedId.longValue) {
        if (loadedId.longValue == 0L) return@LaunchedEffect
        // When no record is found, saved stays null and prefilled stays false, so the save buttons
        // for that id remain disabled.
        val e = c.catchUps.get(loadedId.longValue) ?: return@LaunchedEffect
        saved = e
        if (!prefilled.value) {
            contactId = e.contactId ?: NO_CONTACT
            // Set even when the note had no contact, so the contacts effect does not replace a
            // deliberate "no one" with the mentor.
            pickedContact = true
            goingWell = e.goingWell
            onMyMind = e.onMyMind
            talkAbout = e.talkAbout
            // Lines beyond the third are dropped; missing lines leave the step empty.
            val prompts = CatchUp.splitLines(e.tryNext)
            step1 = prompts.getOrElse(0) { "" }
            step2 = prompts.getOrElse(1) { "" }
            step3 = prompts.getOrElse(2) { "" }
            chosenGoals = e.goals
            prefilled.value = true
        }
    }

    // Preselect once the contacts arrive, unless someone was chosen first.
    LaunchedEffect(contacts) {
        // Reruns on each contacts emission but acts only before anything was picked; with no
        // mentor, contactId stays NO_CONTACT and picking is still marked done.
        if (!pickedContact && contacts.isNotEmpty()) {
            contactId = contacts.defaultCatchUpContact()?.id ?: NO_CONTACT
            pickedContact = true
        }
    }

    // The draft is recomputed on each recomposition.
    val selectedContactId = contactId.takeIf { it != NO_CONTACT }
    // contact is null when nothing is chosen or the chosen id is no longer in the list.
    val contact = contacts.find { it.id == selectedContactId }
    // Converting to a set drops duplicate titles.
    val titles = CatchUp.splitLines(chosenGoals).toSet()
    // tryNext always has three entries, blanks included; blank lines are filtered only where steps
    // are sent to the plan.
    val draft = CatchUp.Draft(
        goingWell = goingWell,
        onMyMind = onMyMind,
        talkAbout = talkAbout,
        tryNext = listOf(step1, step2, step3),
        goals = titles.toList(),
    )

    /** Persist the note; returns its id. */
    suspend fun persist(): Long {
        // Name fallback: the live contact's name, else the stored name when the saved note has the
        // same non-null contact id, else an empty string; e.g. contact 7 removed from the list but
        // still selected keeps the name saved with note 7.
        val name = contact?.name
            ?: saved?.takeIf { it.contactId == selectedContactId && selectedContactId != null }?.contactName
            .orEmpty()
        // existingId is null for a note never saved, so save creates a row and returns its new id.
        val id = c.catchUps.save(
            existingId = loadedId.longValue.takeIf { it != 0L },
            contactId = selectedContactId,
            contactName = name,
            draft = draft,
        )
        loadedId.longValue = id
        // Reloaded here as well as by the re-keyed effect, so `saved` reflects the row just
        // written.
        saved = c.catchUps.get(id)
        return id
    }

    Column(Modifier.fillMaxSize()) {
        TopBar(
            title = if (id == 0L) "Prepare a catch-up" else "Catch-up",
            onBack = actions.back,
            actions = { TalkButton(onClick = { actions.talk(null, null) }) },
        )
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Space.S4)
                .padding(bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            Text(
                "A few lines before you meet, so the time together counts. Every prompt is optional. " +
                    "Only the person you choose will see it, and only if you send it.",
                color = colors.inkMuted,
                style = MaterialTheme.typography.bodyLarge,
            )

            SectionLabel("Who is it for?")
            if (contacts.isEmpty()) {
                Text(
                    "Add a trusted contact first, or keep this just for yourself.",
                    color = colors.inkMuted,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2), verticalArrangement = Arrangement.spacedBy(Space.S2)) {
                    // Inside this lambda, c is the contact and shadows the container c.
                    contacts.forEach { c ->
                        val label = if (c.role == "Mentor") "${c.name} (mentor)" else c.name
                        // Tapping the selected chip clears the selection back to NO_CONTACT.
                        PadsChip(label, selected = selectedContactId == c.id, onClick = {
                            contactId = if (selectedContactId == c.id) NO_CONTACT else c.id
                        })
                    }
                }
            }

            PadsTextField(goingWell, { goingWell = it }, "What's going well", singleLine = false, minLines = 2, maxLength = 600)
            PadsTextField(onMyMind, { onMyMind = it }, "What's on my mind", singleLine = false, minLines = 2, maxLength = 600)
            PadsTextField(talkAbout, { talkAbout = it }, "What I'd like to talk about", singleLine = false, minLines = 2, maxLength = 600)

            SectionLabel("What I'll try next")
            PadsTextField(step1, { step1 = it }, "Step 1 (optional)", maxLength = 120)
            PadsTextField(step2, { step2 = it }, "Step 2 (optional)", maxLength = 120)
            PadsTextField(step3, { step3 = it }, "Step 3 (optional)", maxLength = 120)

            if (goals.isNotEmpty()) {
                SectionLabel("Include goals (optional)")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2), verticalArrangement = Arrangement.spacedBy(Space.S2)) {
                    goals.forEach { goal ->
                        PadsChip(goal.title, selected = goal.title in titles, onClick = {
                            chosenGoals = CatchUp.joinLines(
                                (if (goal.title in titles) titles - goal.title else titles + goal.title).toList(),
                            )
                        })
                    }
                }
                Text(
                    "Only the goal titles are included, never notes or anything else.",
                    color = colors.inkMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            PrimaryButton(
                text = if (contact != null) "Share with ${contact.name}" else "Save",
                onClick = {
                    working = true
                    scope.launch {
                        persist()
                        working = false
                        // contact here is the value captured when the button was composed, which
                        // decides between closing the screen and opening the share sheet.
                        if (contact == null) {
                            actions.back()
                            actions.toast("Your catch-up is saved on this phone.")
                        } else {
                            chooserOpen = true
                            actions.toast("Ready. Choose how to open it.")
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = prefilled.value && !working && !draft.isEmpty,
                icon = if (contact != null) Icons.Rounded.ChatBubbleOutline else null,
            )
            // Only offered with a contact, because without one the primary button already just
            // saves.
            if (contact != null) {
                QuietButton(
                    "Save for later",
                    onClick = {
                        working = true
                        scope.launch {
                            persist()
                            working = false
                            actions.back()
                            actions.toast("Your catch-up is saved on this phone.")
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = prefilled.value && !working && !draft.isEmpty,
                )
            }

            // Trims and drops blank steps; e.g. "  Call  ", "", "Read" become "Call" and "Read".
            val plannedSteps = draft.tryNext.map { it.trim() }.filter { it.isNotEmpty() }
            // The plan button appears only once the note has been saved.
            saved?.let { _ ->
                // The written next steps are only added to My Plan on request.
                if (plannedSteps.isNotEmpty()) {
                    QuietButton(
                        if (stepsSent) "Added to My Plan" else "Add next steps to My Plan",
                        onClick = {
                            stepsSent = true
                            // Adds one My Plan task per non-blank line.
                            scope.launch { addStepsToPlan(plannedSteps, actions, c) }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !stepsSent && !working,
                        leadingIcon = Icons.Rounded.Checklist,
                    )
                }
            }

            InfoNote(
                "Catch-ups are saved only on this phone. Secure sharing with a mentor inside PADS " +
                    "comes in a later release.",
                icon = Icons.Rounded.Info,
            )

            // Deletion needs a stored record, so it is hidden for a note never saved.
            if (saved != null) {
                DangerButton("Delete catch-up", onClick = { deleteOpen = true }, enabled = true)
            }
        }
    }

    // The sheet needs a contact; if the contact disappears, the sheet hides even though
    // chooserOpen remains true.
    if (chooserOpen && contact != null) {
        // The shared text is built from the current draft, including edits made after the last
        // save.
        val text = CatchUp.format(draft, contact.name)
        PadsSheet(onDismiss = { chooserOpen = false }) {
            SheetTitle(
                "Send to ${contact.name}",
                "PADS opens the app with your catch-up. You press Send there.",
            )
            // The PHONE app is excluded from the list of apps the text can be handed to.
            contact.availableApps().filterNot { it == ContactApp.PHONE }.forEach { app ->
                ChoiceRow(
                    title = "Open ${app.label}",
                    onClick = {
                        val sent = handOff(ctx, contact, app, text)
                        chooserOpen = false
                        if (sent) {
                            // The note is marked shared only when handOff reports success and a
                            // saved note exists.
                            saved?.let { note -> scope.launch { markCatchUpShared(c, note) } }
                            actions.toast(
                                if (app == ContactApp.SIGNAL) {
                                    "Opened Signal. Paste your catch-up, then press Send."
                                } else {
                                    "Opened ${app.label}. Please press Send there."
                                },
                            )
                        } else {
                            // On failure the sheet is still closed and the copy option is
                            // suggested instead.
                            actions.toast("${app.label} didn't open. You can copy the text instead.")
                        }
                    },
                    icon = Icons.Rounded.ChatBubbleOutline,
                )
            }
            // Copying is offered whatever apps the contact has.
            ChoiceRow(
                title = "Copy the text",
                onClick = {
                    copy(ctx, text)
                    chooserOpen = false
                    actions.toast("Copied. Paste it wherever suits you.")
                },
                icon = Icons.Rounded.ContentCopy,
            )
        }
    }

    if (deleteOpen) {
        // Taking a local copy lets the null check smart-cast, and it fixes which record the
        // coroutine deletes.
        val current = saved
        if (current != null) {
            ConfirmDialog(
                title = "Delete this catch-up?",
                body = "It will be removed from this phone. Anything you already sent stays with " +
                    "the person you sent it to.",
                confirmLabel = "Delete",
                onConfirm = {
                    deleteOpen = false
                    scope.launch {
                        // The screen closes only after the delete call returns, followed by the
                        // toast.
                        c.catchUps.delete(current)
                        actions.back()
                        actions.toast("Deleted.")
                    }
                },
                onDismiss = { deleteOpen = false },
            )
        }
    }
}
