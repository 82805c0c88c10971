/*
 * Renders the notes card from a shared notes list; both callbacks only raise flags in caller-owned
 * state.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import consulting.helix.pads.data.db.AreaNoteEntity

internal class NotesItem(
    private val notes: State<List<AreaNoteEntity>>,
    private val writingNote: MutableState<Boolean>,
    private val showNotes: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        WhereThingsStandCard(
            notes = notes.value,
            onWriteNote = remember { { writingNote.value = true } },
            onShowNotes = remember { { showNotes.value = true } })
    }
}
