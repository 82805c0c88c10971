/*
 * Compose screens for the people section: a hub that lists the wellness plan, trusted contacts and
 * saved catch-ups, an editor for one trusted contact, and a static help page. The hub and the
 * editor get the app container from appContainer(), and they move to other screens only through
 * AppActions.navigate and back. Routes.contact(0L) and Routes.catchUp(0L) open new records. The
 * editor keeps each field in saveable state and loads a stored contact once through a
 * LaunchedEffect. It rebuilds a ContactEntity on every recomposition, then saves or deletes it in
 * a coroutine before going back. availableApps decides which reach-out apps a contact has: the hub
 * shows them as a label, and the editor uses them to gate Save and to build the preferred-app
 * chips.
 */
package consulting.helix.pads.ui.people

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import consulting.helix.pads.data.db.ContactEntity
import consulting.helix.pads.domain.CONTACT_ROLES
import consulting.helix.pads.domain.ContactApp
import consulting.helix.pads.domain.SupportLinks
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.Routes
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.ButtonVariant
import consulting.helix.pads.ui.components.ChoiceRow
import consulting.helix.pads.ui.components.ConfirmDialog
import consulting.helix.pads.ui.components.DangerButton
import consulting.helix.pads.ui.components.EmptyState
import consulting.helix.pads.ui.components.HistoryRow
import consulting.helix.pads.ui.components.InfoNote
import consulting.helix.pads.ui.components.PadsButton
import consulting.helix.pads.ui.components.PadsCard
import consulting.helix.pads.ui.components.PadsChip
import consulting.helix.pads.ui.components.PadsSheet
import consulting.helix.pads.ui.components.PadsTextField
import consulting.helix.pads.ui.components.PrimaryButton
import consulting.helix.pads.ui.components.SectionLabel
import consulting.helix.pads.ui.components.SheetTitle
import consulting.helix.pads.ui.components.SwitchRow
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space
import kotlinx.coroutines.launch

// A valid WhatsApp number also counts as a number that can be called.
fun ContactEntity.availableApps(): List<ContactApp> = buildList {
    // The add order is fixed as WhatsApp, Signal, Phone. It sets the order of the "via" label on
    // the hub and of the chips in the editor, and the editor's Save falls back to the first entry.
    // For example, a valid WhatsApp number with blank Signal and phone gives [WHATSAPP, PHONE].
    if (SupportLinks.isValidE164(whatsapp)) add(ContactApp.WHATSAPP)
    // Signal counts only when the value is non-blank and SupportLinks.signalUrl can turn it into a
    // link; a value it rejects adds nothing.
    if (signal.isNotBlank() && SupportLinks.signalUrl(signal) != null) add(ContactApp.SIGNAL)
    // Phone is added either for a non-blank phone field or for a valid WhatsApp number, so a
    // contact with only WhatsApp still lists both apps.
    if (phone.isNotBlank() || SupportLinks.isValidE164(whatsapp)) add(ContactApp.PHONE)
}

/**
 * Builds up to two uppercase letters from the first two words of the name. Splitting on single
 * spaces leaves empty pieces where there are runs of spaces, and the filter drops them, so "  ada
 * lovelace byron" gives "AL". A blank name leaves no parts and an empty string, which becomes "?".
 */
fun ContactEntity.initials(): String {
    val parts = name.trim().split(" ").filter { it.isNotBlank() }
    val s = parts.take(2).joinToString("") { it.first().uppercase() }
    return s.ifBlank { "?" }
}

// ---------------------------------------------------------------------------
// People hub — wellness plan and catch-ups + trusted contacts.
// ---------------------------------------------------------------------------
@Composable
fun PeopleScreen(actions: AppActions) {
    // The same container also serves ContactEditScreen, so contacts saved or deleted there come
    // back here through the people.contacts flow.
    val app = appContainer()
    // Both flows start from emptyList until their first emission, so the first frame can show the
    // empty contacts state and "No catch-ups yet" before the stored data arrives. Collection
    // pauses while the lifecycle is below STARTED.
    val contacts by app.people.contacts.collectAsStateWithLifecycle(emptyList())
    val catchUps by app.catchUps.all.collectAsStateWithLifecycle(emptyList())
    // Plain remember, not rememberSaveable, so the "All catch-ups" sheet closes if the composition
    // is recreated.
    var showAllCatchUps by remember { mutableStateOf(false) }
    // Theme colours are read once here and used for all the ink and muted text below.
    val c = PadsTheme.colors

    Column(Modifier.fillMaxSize()) {
        TopBar(title = "My People")
        LazyColumn(
            contentPadding = PaddingValues(start = Space.S4, end = Space.S4, bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(Space.S3)) {
                    SectionLabel("On your wellness plan")
                    // Uses the raw route string "wellbeing", while the contact, catch-up and help
                    // cards go through Routes.
                    PadsCard(onClick = { actions.navigate("wellbeing") }) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(
                                    "Wellbeing assessment",
                                    style = MaterialTheme.typography.titleMedium,
                                )
                                Text(
                                    "A private, validated check-in. Only you see the result.",
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                            Icon(
                                Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                                contentDescription = null,
                            )
                        }
                    }
                }
            }

            item {
                Column(verticalArrangement = Arrangement.spacedBy(Space.S3)) {
                    SectionLabel("Keeping you safe today")
                    // Also a raw route string, "safety-plan".
                    PadsCard(onClick = { actions.navigate("safety-plan") }) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text("Safety plan", color = c.ink, style = MaterialTheme.typography.titleMedium)
                                Text(
                                    "Who to call, coping steps, and a reminder of what keeps you safe.",
                                    color = c.inkMuted, style = MaterialTheme.typography.bodySmall,
                                )
                            }
                            Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = null, tint = c.ink)
                        }
                    }
                }
            }

            // Exactly one of two blocks is shown. With no contacts it shows the explainer and an
            // EmptyState whose action opens a new contact. Otherwise it shows the "Add another
            // contact" card, one card per contact, a count line, and the reach-out note as a
            // separate item.
            if (contacts.isEmpty()) {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(Space.S3)) {
                        SectionLabel("Trusted contacts")
                        Text(
                            "Here to make it easier to stay in touch and get support early. " +
                                "PADS can't speak to them or use their details on your behalf.",
                            color = c.inkMuted,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        EmptyState(
                            icon = Icons.Rounded.PersonAdd,
                            title = "A friend or family member you trust",
                            body = "Add someone PADS can offer to reach out to, on your behalf, when things get hard.",
                            actionLabel = "Add a trusted contact",
                            onAction = { actions.navigate(Routes.contact(0L)) },
                        )
                    }
                }
            } else {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(Space.S3)) {
                        SectionLabel("Trusted contacts")
                        Text(
                            "Here to make it easier to stay in touch and get support early. " +
                                "PADS can't speak to them or use their details on your behalf.",
                            color = c.inkMuted,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Goes to the same new-contact route as the empty-state action, placed
                        // above the existing contacts.
                        PadsCard(onClick = { actions.navigate(Routes.contact(0L)) }) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Rounded.Add, contentDescription = null, tint = c.ink)
                                Spacer(Modifier.width(Space.S3))
                                Text(
                                    "Add another contact",
                                    color = c.ink, style = MaterialTheme.typography.titleMedium,
                                )
                            }
                        }
                        // All contacts are composed inside a single lazy item, so they are laid
                        // out together rather than one at a time as the list scrolls. Each card
                        // opens the editor with that contact's id.
                        contacts.forEach { contact ->
                            PadsCard(onClick = { actions.navigate(Routes.contact(contact.id)) }) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Column(Modifier.weight(1f)) {
                                        Text(contact.name, color = c.ink, style = MaterialTheme.typography.titleMedium)
                                        Text(
                                            contact.role,
                                            color = c.inkMuted, style = MaterialTheme.typography.bodyMedium,
                                        )
                                        // Joins the labels of the apps this contact can be reached
                                        // on, for example "WhatsApp, Phone". When a stored contact
                                        // has no usable app the string is empty and both the
                                        // spacer and the line are skipped.
                                        val via = contact.availableApps().joinToString(", ") { it.label }
                                        if (via.isNotBlank()) {
                                            Spacer(Modifier.height(Space.S1))
                                            Text(via, color = c.inkMuted, style = MaterialTheme.typography.labelMedium)
                                        }
                                    }
                                    Icon(
                                        Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                                        contentDescription = null,
                                        tint = c.ink,
                                    )
                                }
                            }
                        }
                        // Counts contacts marked as knowing they are listed. With 3 contacts and 2
                        // marked, the text reads "2 of 3 know they're on your list. You can mark
                        // them once they've said yes."; with all 3 marked, the second sentence
                        // becomes "Everyone's on the same page.". The if-else is the right operand
                        // of the +, so it picks only the second sentence.
                        val listedCount = contacts.count { it.knowsListed }
                        Text(
                            "$listedCount of ${contacts.size} know they're on your list. " +
                                if (listedCount < contacts.size) "You can mark them once they've said yes."
                                else "Everyone's on the same page.",
                            color = c.inkMuted, style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                // Shown only when there is at least one contact, as its own lazy item after the
                // contacts block.
                item {
                    Text(
                        "Reach-outs happen only when you tap send, before you leave, and they " +
                            "open from your own WhatsApp, Signal, or phone. PADS never calls them and never reads their number automatically.",
                        color = c.inkMuted, style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            item {
                Column(verticalArrangement = Arrangement.spacedBy(Space.S3)) {
                    SectionLabel("Catch-ups and goals")
                    Text(
                        "Use the AI catch-up helper to draft warm messages to friends and family you haven't spoken to in a while.",
                        color = c.inkMuted, style = MaterialTheme.typography.bodyMedium,
                    )
                    // Catch-up id 0L opens the draft helper for a new catch-up rather than a saved
                    // one.
                    PadsButton(
                        label = "Draft a catch-up",
                        onClick = { actions.navigate(Routes.catchUp(0L)) },
                        leadingIcon = Icons.Rounded.AutoAwesome,
                        variant = ButtonVariant.Secondary,
                    )
                }
            }
            item {
                // The empty branch shows only a single line, so the privacy note under the list
                // appears only once at least one catch-up exists.
                if (catchUps.isEmpty()) {
                    Text(
                        "No catch-ups yet",
                        color = c.inkMuted, style = MaterialTheme.typography.bodySmall,
                    )
                } else {
                    // Shows at most the first three catch-ups in the order the flow emits them.
                    // With 5 catch-ups, three rows appear plus "See all catch-ups"; with exactly
                    // 3, all three show and the button is hidden, because the button needs more
                    // than three.
                    Column(verticalArrangement = Arrangement.spacedBy(Space.S2)) {
                        (if (catchUps.size > 3) catchUps.take(3) else catchUps).forEach { cu ->
                            HistoryRow(
                                kicker = cu.headline(),
                                title = cu.subtitle(),
                                onClick = { actions.navigate(Routes.catchUp(cu.id)) },
                            )
                        }
                        // The button only sets showAllCatchUps; the sheet itself is composed
                        // outside the Column, after the whole list.
                        if (catchUps.size > 3) {
                            PadsButton(
                                label = "See all catch-ups",
                                onClick = { showAllCatchUps = true },
                                variant = ButtonVariant.Quiet,
                            )
                        }
                        Text(
                            "Catch-ups are saved only on this phone, and nothing is sent automatically. " +
                                "You copy or send each message yourself.",
                            color = c.inkMuted, style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }

            // Extra gap on top of the list's own spacedBy spacing, separating the catch-up section
            // from the cards below.
            item { Spacer(Modifier.height(Space.S2)) }
            item {
                PadsCard {
                    Column(verticalArrangement = Arrangement.spacedBy(Space.S2)) {
                        Text(
                            "Fitness and nutrition goals",
                            color = c.ink, style = MaterialTheme.typography.titleMedium,
                        )
                        Text(
                            "Coming soon: gentle catch-up reminders and pacing advice once we've " +
                                "agreed on your goals. Nothing is tracked or shared until you set it up.",
                            color = c.inkMuted, style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
            item {
                // The only card here that goes through a Routes constant rather than a builder
                // function or raw string; it opens HelpScreen.
                PadsCard(onClick = { actions.navigate(Routes.HELP) }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text("Help", color = c.ink, style = MaterialTheme.typography.titleMedium)
                            Text(
                                "Emergency numbers, UK / AU / elsewhere, and what PADS does not do.",
                                color = c.inkMuted, style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = null, tint = c.ink)
                    }
                }
            }
        }
    }

    // The sheet lists every catch-up, not just the first three. Tapping a row sets the flag to
    // false before navigating, so the sheet is already closed if this screen is shown again.
    if (showAllCatchUps) {
        PadsSheet(onDismiss = { showAllCatchUps = false }) {
            SheetTitle("All catch-ups", "Saved only on this phone, newest first.")
            catchUps.forEach { cu ->
                ChoiceRow(
                    title = cu.headline(),
                    subtitle = cu.subtitle(),
                    onClick = {
                        showAllCatchUps = false
                        actions.navigate(Routes.catchUp(cu.id))
                    },
                )
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Add or edit a trusted contact (stored locally).
// ---------------------------------------------------------------------------
@Composable
fun ContactEditScreen(id: Long, actions: AppActions) {
    // The container's people store supplies get, save and delete for this editor, and the same
    // store backs the hub's contact list.
    val app = appContainer()
    // This scope is tied to the composition. The save and delete coroutines below are cancelled if
    // the screen leaves composition before they finish, and in that case back() is not reached.
    val scope = rememberCoroutineScope()
    // existing uses plain remember, while loaded and the field values use rememberSaveable. When
    // the composition is recreated, existing resets and the effect reads the stored record again,
    // but leaves the restored fields as they are.
    var existing by remember { mutableStateOf<ContactEntity?>(null) }
    // For a new contact (id 0L) this starts true, so Save can be enabled at once. For an existing
    // one it stays false until the effect has finished, which keeps Save disabled while the form
    // is still empty.
    var loaded by rememberSaveable { mutableStateOf(id == 0L) }

    // Each field survives recreation through rememberSaveable. The defaults ("Friend", WhatsApp
    // preferred, not known) are what a new contact starts with.
    var name by rememberSaveable { mutableStateOf("") }
    var role by rememberSaveable { mutableStateOf("Friend") }
    var whatsapp by rememberSaveable { mutableStateOf("") }
    var signal by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    var preferred by rememberSaveable { mutableStateOf(ContactApp.WHATSAPP) }
    var availability by rememberSaveable { mutableStateOf("") }
    var knows by rememberSaveable { mutableStateOf(false) }
    // Plain remember, so an open delete confirmation is dropped on recreation.
    var confirmDelete by remember { mutableStateOf(false) }
    val c = PadsTheme.colors

    // Keyed on id, so it runs once per id and again only if a different id is passed in. A new
    // contact skips the body entirely.
    LaunchedEffect(id) {
        if (id != 0L) {
            // If no record comes back, existing stays null and the Remove button stays hidden.
            // loaded is still set to true below, so the form then acts like an empty editor.
            app.people.get(id)?.let {
                existing = it
                // On a first load, loaded is false and the fields are copied from the record.
                // After recreation, loaded is already true, so only existing is refreshed and any
                // edits the user had typed are kept.
                if (loaded) return@let
                name = it.name
                role = it.role
                whatsapp = it.whatsapp
                signal = it.signal
                phone = it.phone
                preferred = ContactApp.from(it.preferred)
                availability = it.availability
                knows = it.knowsListed
            }
            // Set after the fields are filled, so the Save button never becomes enabled with
            // half-loaded values.
            loaded = true
        }
    }

    // An empty WhatsApp or Signal field counts as valid because both are optional. Only a
    // non-blank value that SupportLinks rejects turns the field red and blocks Save.
    val waValid = whatsapp.isBlank() || SupportLinks.isValidE164(whatsapp)
    val sigValid = signal.isBlank() || SupportLinks.signalUrl(signal) != null
    // Rebuilt on every recomposition from the current field values, so it always reflects what is
    // on screen. The WhatsApp value is normalised by SupportLinks.normaliseNumber, other text is
    // trimmed, and id and position come from the loaded record, or 0 while existing is null.
    val entity = ContactEntity(
        id = existing?.id ?: 0L,
        name = name.trim(),
        role = role,
        whatsapp = if (whatsapp.isBlank()) "" else SupportLinks.normaliseNumber(whatsapp),
        signal = signal.trim(),
        phone = phone.trim(),
        preferred = preferred.name,
        availability = availability.trim(),
        knowsListed = knows,
        position = existing?.position ?: 0,
    )
    // Worked out from the entity, not the raw fields, so WhatsApp is checked in its normalised
    // form.
    val apps = entity.availableApps()
    // Worked example: name "Sam" with only a phone number gives waValid and sigValid true and apps
    // [PHONE], so Save is allowed. The same name with every number blank gives empty apps, so Save
    // is blocked and the hint further down appears.
    val canSave = name.isNotBlank() && waValid && sigValid && apps.isNotEmpty()

    Column(Modifier.fillMaxSize()) {
        TopBar(
            title = if (id == 0L) "Add a trusted contact" else "Trusted contact",
            onBack = actions.back,
        )
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Space.S4)
                .padding(bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            // Capped at 40 characters by PadsTextField. Leading and trailing spaces are kept while
            // typing and trimmed only in the entity.
            PadsTextField(
                value = name, onValueChange = { name = it }, label = "Name",
                placeholder = "How you think of them", maxLength = 40,
            )
            Text("Who are they to you?", color = c.ink, style = MaterialTheme.typography.labelLarge)
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Space.S2),
                verticalArrangement = Arrangement.spacedBy(Space.S2),
            ) {
                // Single choice: tapping a chip replaces role, and a chip shows as selected only
                // when its text equals role exactly.
                CONTACT_ROLES.forEach { r ->
                    PadsChip(label = r, selected = role == r, onClick = { role = r })
                }
            }

            // The field shows an error state and a format hint only while a non-blank value fails
            // validation; otherwise it shows the plain format example.
            PadsTextField(
                value = whatsapp, onValueChange = { whatsapp = it },
                label = "WhatsApp number", placeholder = "+44 7700 900123",
                keyboardType = KeyboardType.Phone,
                isError = !waValid,
                supportingText = if (!waValid) "Use the international format, starting with + and the country code."
                else "International format, e.g. +44 or +61",
            )
            // Accepts either a number or a link; sigValid depends on whether
            // SupportLinks.signalUrl can build a URL from it.
            PadsTextField(
                value = signal, onValueChange = { signal = it },
                label = "Signal number or link",
                placeholder = "+61 400 000 000 or a signal.me link",
                isError = !sigValid,
                supportingText = if (!sigValid) "Use an international number or a signal.me link." else null,
            )
            PadsTextField(
                value = phone, onValueChange = { phone = it },
                label = "Phone number", keyboardType = KeyboardType.Phone,
            )

            // Only apps the current values allow are offered. If preferred points to an app that
            // has dropped out, for example the default WhatsApp when only a phone number is filled
            // in, no chip is selected, and the Save handler swaps in the first available app.
            if (apps.isNotEmpty()) {
                Text("Usually reach them by", color = c.ink, style = MaterialTheme.typography.labelLarge)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(Space.S2)) {
                    apps.forEach { a ->
                        PadsChip(label = a.label, selected = preferred == a, onClick = { preferred = a })
                    }
                }
            }

            // Optional free text, capped at 60 characters and trimmed into the entity.
            PadsTextField(
                value = availability, onValueChange = { availability = it },
                label = "Availability (optional)", placeholder = "Usually UK evenings",
                maxLength = 60,
            )
            // Stored as knowsListed, which the hub counts for its "x of y know" line.
            SwitchRow(
                title = "They know they're on my list",
                description = "A gentle reminder to let them know, if you haven't",
                checked = knows, onCheckedChange = { knows = it },
            )

            InfoNote(
                "Saved only on this phone, encrypted. PADS never reads your address book.",
                icon = Icons.Rounded.Info,
            )
            // apps.first() cannot hit an empty list here, because the button is enabled only when
            // canSave holds and canSave needs at least one app. Requiring loaded as well stops a
            // save before the stored record has been read.
            PrimaryButton(
                text = "Save",
                onClick = {
                    // Fall back to the first available app if the preferred one is no longer set up.
                    val toSave = if (apps.contains(preferred)) entity
                    else entity.copy(preferred = apps.first().name)
                    scope.launch {
                        // back() runs only after save returns. If save throws, the coroutine ends
                        // and the screen stays open.
                        app.people.save(toSave)
                        actions.back()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = canSave && loaded,
            )
            // Shown only when a missing app is the sole reason Save is blocked: the name is filled
            // in and no app is available. Invalid numbers are reported on their own fields
            // instead.
            if (!canSave && name.isNotBlank() && apps.isEmpty()) {
                Text(
                    "Add at least one way to reach them.",
                    color = c.inkMuted, style = MaterialTheme.typography.bodySmall,
                )
            }
            // existing is set only after a stored record has loaded, so a new contact never gets a
            // Remove button.
            if (existing != null) {
                DangerButton(
                    label = "Remove contact",
                    onClick = { confirmDelete = true },
                    fullWidth = true,
                )
            }
        }
    }

    // The let guards against existing being null when the dialog is shown. The dialog captures
    // that record, and delete uses it.
    if (confirmDelete) {
        existing?.let { contact ->
            ConfirmDialog(
                title = "Remove ${contact.name}?",
                body = "They'll be removed from your trusted contacts on this phone. Nothing is sent to them.",
                confirmLabel = "Remove",
                onConfirm = {
                    confirmDelete = false
                    scope.launch {
                        // Deletes and then goes back in order inside one coroutine. confirmDelete
                        // was already cleared above, so the dialog closes before the delete
                        // finishes.
                        app.people.delete(contact)
                        actions.back()
                    }
                },
                onDismiss = { confirmDelete = false },
            )
        }
    }
}

/**
 * Static help page: a short emergency notice, a table of emergency numbers by place, and two notes
 * on what PADS does and does not do. There is no state, and its only action is back. Unlike the
 * editor, the inner Column has no verticalScroll.
 */
@Composable
fun HelpScreen(actions: AppActions) {
    val c = PadsTheme.colors
    Column(Modifier.fillMaxSize()) {
        TopBar(title = "Help", onBack = actions.back)
        Column(
            Modifier.padding(horizontal = Space.S4),
            verticalArrangement = Arrangement.spacedBy(Space.S5),
        ) {
            Text(
                "If you or someone else is in immediate danger, contact your local emergency service now.",
                color = c.ink, style = MaterialTheme.typography.bodyLarge,
            )
            PadsCard {
                // Each pair is destructured into a place label that takes the remaining width and
                // a number aligned to the right; the last entry has a phrase in place of a number.
                listOf(
                    "United Kingdom" to "999",
                    "Australia" to "000",
                    "Elsewhere" to "Your local number",
                ).forEach { (place, num) ->
                    Row {
                        Text(place, Modifier.weight(1f), color = c.ink, style = MaterialTheme.typography.bodyMedium)
                        Text(num, color = c.ink, style = MaterialTheme.typography.titleMedium)
                    }
                }
            }
            Text(
                "PADS never calls anyone for you. The support button only opens your own trusted contacts, and it isn't monitored.",
                color = c.inkMuted, style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                "PADS is not a therapy or emergency service. If you'd like professional support, your GP is a good place to start.",
                color = c.inkMuted, style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
