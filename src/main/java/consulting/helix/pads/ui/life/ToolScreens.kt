package consulting.helix.pads.ui.life

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import consulting.helix.pads.domain.CatchUp
import consulting.helix.pads.domain.ROLE_SUGGESTIONS
import consulting.helix.pads.ui.AppActions
import consulting.helix.pads.ui.appContainer
import consulting.helix.pads.ui.components.InfoNote
import consulting.helix.pads.ui.components.PadsChip
import consulting.helix.pads.ui.components.PadsTextField
import consulting.helix.pads.ui.components.PrimaryButton
import consulting.helix.pads.ui.components.QuietButton
import consulting.helix.pads.ui.components.SectionLabel
import consulting.helix.pads.ui.components.TalkButton
import consulting.helix.pads.ui.components.TopBar
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space
import kotlinx.coroutines.launch

@Composable
fun WhatMattersScreen(actions: AppActions) {
    val container = appContainer()
    val scope = rememberCoroutineScope()
    val c = PadsTheme.colors
    var loaded by rememberSaveable { mutableStateOf(false) }
    var statement by rememberSaveable { mutableStateOf("") }
    var value1 by rememberSaveable { mutableStateOf("") }
    var value2 by rememberSaveable { mutableStateOf("") }
    var value3 by rememberSaveable { mutableStateOf("") }
    var value4 by rememberSaveable { mutableStateOf("") }
    var rolesText by rememberSaveable { mutableStateOf("") }
    var customText by rememberSaveable { mutableStateOf("") }
    var customRole by rememberSaveable { mutableStateOf("") }

    val saved by container.tools.whatMatters.collectAsStateWithLifecycle(initialValue = null)
    // As a set, duplicate lines in rolesText count once, and toggling a chip cannot add the same
    // role twice.
    val roles = CatchUp.splitLines(rolesText).toSet()
    val customRoles = CatchUp.splitLines(customText)

    // Fill the fields once from the saved entry.
    LaunchedEffect(saved) {
        val s = saved
        // The loaded flag makes this fill run once. Later emissions of saved, or a restore after
        // recreation (the flag is saveable too), must not overwrite what the user has typed.
        if (!loaded && s != null) {
            statement = s.statement
            val words = CatchUp.splitLines(s.valueWords)
            // getOrElse pads to four fields when fewer words were saved and ignores any beyond the
            // fourth.
            value1 = words.getOrElse(0) { "" }
            value2 = words.getOrElse(1) { "" }
            value3 = words.getOrElse(2) { "" }
            value4 = words.getOrElse(3) { "" }
            rolesText = s.roles
            // Custom chips are rebuilt from the saved roles that are not suggestions; otherwise a
            // saved custom role would be selected but have no chip to show it.
            customText = CatchUp.joinLines(CatchUp.splitLines(s.roles).filter { it !in ROLE_SUGGESTIONS })
            loaded = true
        }
    }

    Column(Modifier.fillMaxSize()) {
        TopBar("What matters", actions.back) { TalkButton { actions.talk(null, null) } }
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Space.S4)
                .padding(bottom = Space.S6),
            verticalArrangement = Arrangement.spacedBy(Space.S3),
        ) {
            Text(
                "A sentence, a few words and the hats you wear. It helps when choosing what to give your energy to. All optional.",
                style = MaterialTheme.typography.bodyLarge, color = c.inkMuted,
            )
            SectionLabel("In this season, I want to be someone who…")
            PadsTextField(statement, { statement = it }, "In your own words", singleLine = false, maxLength = 240, maxLines = 2)
            SectionLabel("Values I care about (up to 4)")
            PadsTextField(value1, { value1 = it }, "Value 1", maxLength = 30)
            PadsTextField(value2, { value2 = it }, "Value 2", maxLength = 30)
            PadsTextField(value3, { value3 = it }, "Value 3", maxLength = 30)
            PadsTextField(value4, { value4 = it }, "Value 4", maxLength = 30)
            SectionLabel("The hats I wear")
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Space.S2),
                verticalArrangement = Arrangement.spacedBy(Space.S2),
            ) {
                (ROLE_SUGGESTIONS + customRoles.filter { it !in ROLE_SUGGESTIONS }).forEach { role ->
                    val selected = role in roles
                    // Deselecting a custom role keeps its chip until the screen is left, because
                    // customText is unchanged. It will not be rebuilt on the next load once it is
                    // no longer saved in roles.
                    PadsChip(role, selected = selected, onClick = {
                        val next = if (selected) roles - role else roles + role
                        rolesText = CatchUp.joinLines(next.toList())
                    })
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Space.S2)) {
                PadsTextField(customRole, { customRole = it }, "Add your own", modifier = Modifier.weight(1f), maxLength = 30)
                QuietButton("Add", onClick = {
                    val role = customRole.trim()
                    if (role.isNotEmpty()) {
                        // Adding a role that already has a chip only selects it, so customText
                        // gets no duplicate line.
                        if (role !in customRoles) customText = CatchUp.joinLines(customRoles + role)
                        rolesText = CatchUp.joinLines((roles + role).toList())
                        customRole = ""
                    }
                }, enabled = customRole.isNotBlank(), compact = true)
            }
            InfoNote(
                "Saved only on this phone, encrypted. Your values appear as a gentle reminder when you write why a goal matters.",
                icon = Icons.Rounded.Info,
            )
            PrimaryButton(
                "Save",
                onClick = {
                    scope.launch {
                        // Values are trimmed and blanks dropped, so gaps close up. For example, "
                        // Calm ", "", "Play" is saved as two lines, "Calm" and "Play", and reloads
                        // into Value 1 and Value 2.
                        container.tools.saveWhatMatters(
                            statement.trim(),
                            CatchUp.joinLines(listOf(value1, value2, value3, value4).map { it.trim() }.filter { it.isNotEmpty() }),
                            CatchUp.joinLines(roles.toList()),
                        )
                        // Navigation waits until the save has returned, so the write is not raced
                        // by leaving the screen.
                        actions.back()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
