package consulting.helix.pads.ui.life

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.WhatMattersEntity
import consulting.helix.pads.domain.CatchUp
import consulting.helix.pads.domain.ROLE_SUGGESTIONS
import consulting.helix.pads.ui.AppActions
import kotlinx.coroutines.launch

@Composable
fun WhatMattersScreen(
    bottomPadding: Dp,
    container: AppContainer,
    actions: AppActions,
) {
    val scope = rememberCoroutineScope()

    // Editable working copies.
    var loaded by remember { mutableStateOf(false) }
    var statement by remember { mutableStateOf("") }
    var value1 by remember { mutableStateOf("") }
    var value2 by remember { mutableStateOf("") }
    var value3 by remember { mutableStateOf("") }
    var value4 by remember { mutableStateOf("") }
    var rolesText by remember { mutableStateOf("") }
    var customText by remember { mutableStateOf("") }
    var customRole by remember { mutableStateOf("") }
    // This is null until the DAO first emits, so the fields stay blank and unloaded until then.
    val saved by container.roleProfileDao.get().collectAsState(initial = null)

    // Load the saved profile once, into the working copies.
    if (!loaded && saved != null) {
        // The loaded flag lets this copy run only on the first non-null emission, so later
        // emissions, such as the one after save, never overwrite edits in progress.
        val p = saved!!
        statement = p.statement
        value1 = p.value1
        value2 = p.value2
        value3 = p.value3
        value4 = p.value4
        // Round-tripping through splitLines and joinLines puts the stored text in the same form
        // the checkbox handlers write.
        rolesText = CatchUp.joinLines(CatchUp.splitLines(p.rolesText))
        customText = CatchUp.joinLines(CatchUp.splitLines(p.customRolesText))
        loaded = true
    }

    // This is rebuilt from rolesText on every recomposition. toSet collapses duplicate lines, so
    // each role gets one tick.
    val roles = CatchUp.splitLines(rolesText).toSet()
    val customRoles = CatchUp.splitLines(customText)

    ToolShell("What matters", bottomPadding, onBack = actions.onSettings, actions.systemBack) {
        // Intro.
        Card(style = DsCardStyle.Bordered) {
            Text(
                "Write who you want to be. Your catch-up will hold you to your goals and your filters.",
                style = ThemeManager.scheme.fontHa18.copy(color = ThemeManager.scheme.farcry),
            )
        }

        // The statement.
        SectionHeader("Your statement", margin = DsMargin(top = 4.ds))
        TextInput(statement, { statement = it }, placeholder = "I am someone who…")

        // The three big values.
        SectionHeader("Big values — what you do / how you show up", margin = DsMargin(top = 4.ds))
        val vScroll = rememberScrollState()
        Column(verticalArrangement = Arrangement.spacedBy(12.ds)) {
            LabeledInput("I am a…", value1, { value1 = it }, placeholder = "e.g. Entrepreneur")
            LabeledInput("I care about…", value2, { value2 = it }, placeholder = "e.g. Integrity, honesty, ethics, transparency")
            LabeledInput("I uncover…", value3, { value3 = it }, placeholder = "Insight, knowledge & foresight")
        }

        // My roles — checkboxes + "others" + free text.
        SectionHeader("My roles (who matters to you)", margin = DsMargin(top = 4.ds))
        Column(Modifier.verticalScroll(vScroll)) {
            // Ticking appends and unticking removes, keeping insertion order. For example, roles
            // {A, B} plus C rejoins as A, B, C.
            CheckboxList(
                items = ROLE_SUGGESTIONS,
                selected = roles,
                onSelect = { role, checked ->
                    rolesText = CatchUp.joinLines((if (checked) roles + role else roles - role).toList())
                },
            )
            Text("Others:", style = ThemeManager.scheme.fontHa16.copy(color = ThemeManager.scheme.farcry), modifier = Modifier.padding(top = 8.ds, bottom = 4.ds))
            // This list shares the roles set, so unticking a custom role removes it from rolesText
            // but keeps it listed through customText.
            CheckboxList(
                items = customRoles.toList(),
                selected = roles,
                onSelect = { role, checked ->
                    rolesText = CatchUp.joinLines((if (checked) roles + role else roles - role).toList())
                },
            )
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                TextInput(customRole, { customRole = it }, placeholder = "add another role…", modifier = Modifier.weight(1f))
                // The button is disabled while the input is blank, so r is never empty. A name
                // already suggested or already listed is only ticked, not added a second time.
                FilledButton(
                    "add",
                    onClick = {
                        // Remember a new custom role and tick it.
                        val r = customRole.trim()
                        if (r !in customRoles && r !in ROLE_SUGGESTIONS) {
                            customText = CatchUp.joinLines(customRoles + r)
                        }
                        rolesText = CatchUp.joinLines((roles + r).toList())
                        customRole = ""
                    },
                    enabled = customRole.isNotBlank(),
                )
            }
        }

        // The fourth big value — what matters in life in context of your roles.
        SectionHeader("In your life as these roles — what matters", margin = DsMargin(top = 4.ds))
        TextInput(value4, { value4 = it })

        // Save: persist the profile.
        FilledButton(
            "save",
            onClick = {
                scope.launch {
                    // Every text field is trimmed, and roles come from the deduplicated set.
                    container.roleProfileDao.upsert(
                        WhatMattersEntity(
                            statement = statement.trim(),
                            value1 = value1.trim(), value2 = value2.trim(),
                            value3 = value3.trim(), value4 = value4.trim(),
                            rolesText = CatchUp.joinLines(roles.toList()),
                        ),
                    )
                    // This runs only after upsert returns inside the coroutine.
                    actions.onSettings()
                }
            },
        )
    }
}
