package consulting.helix.pads.ui.people

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.CatchUpEntity
import consulting.helix.pads.data.db.ContactEntity
import consulting.helix.pads.domain.CatchUp
import consulting.helix.pads.ui.AppActions

internal suspend fun saveCatchUpAndChooseApp(
    contact: ContactEntity?,
    actions: AppActions,
    container: AppContainer,
    contactId: Long?,
    draft: CatchUp.Draft,
    existing: MutableState<CatchUpEntity?>,
    savedId: MutableLongState,
    choosingApp: MutableState<Boolean>,
    busy: MutableState<Boolean>,
) {
    try {
        saveCatchUp(contact, container, contactId, draft, existing, savedId)
        // Without a contact the app chooser never opens; the save is reported as private instead.
        if (contact != null) choosingApp.value = true else actions.toast("Saved privately")
    } finally {
        // Cleared even when the save throws.
        busy.value = false
    }
}
