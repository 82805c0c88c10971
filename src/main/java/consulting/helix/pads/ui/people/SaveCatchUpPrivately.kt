package consulting.helix.pads.ui.people

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import consulting.helix.pads.AppContainer
import consulting.helix.pads.data.db.CatchUpEntity
import consulting.helix.pads.data.db.ContactEntity
import consulting.helix.pads.domain.CatchUp
import consulting.helix.pads.ui.AppActions

internal suspend fun saveCatchUpPrivately(
    actions: AppActions,
    contact: ContactEntity?,
    container: AppContainer,
    contactId: Long?,
    draft: CatchUp.Draft,
    existing: MutableState<CatchUpEntity?>,
    savedId: MutableLongState,
    busy: MutableState<Boolean>,
) {
    // busy is reset even if saveCatchUp throws; the toast shows only after a save that returns
    // normally.
    try {
        saveCatchUp(contact, container, contactId, draft, existing, savedId)
        actions.toast("Saved privately")
    } finally {
        busy.value = false
    }
}

/** Saves the note over [savedId] (0 = new) and keeps the stored row and its id. */
internal suspend fun saveCatchUp(
    contact: ContactEntity?,
    container: AppContainer,
    contactId: Long?,
    draft: CatchUp.Draft,
    existing: MutableState<CatchUpEntity?>,
    savedId: MutableLongState,
) {
    // A contact gone from the list keeps the stored name while it is still the one chosen.
    val name = contact?.name
        ?: existing.value?.takeIf { it.contactId == contactId && contactId != null }?.contactName
        .orEmpty()
    val id = container.catchUps.save(
        existingId = savedId.longValue.takeIf { it != 0L },
        contactId = contactId,
        contactName = name,
        draft = draft,
    )
    savedId.longValue = id
    existing.value = container.catchUps.get(id)
}
