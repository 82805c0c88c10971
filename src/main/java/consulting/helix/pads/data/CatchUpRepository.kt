/*
 * Stores catch-up drafts through the database's catchUps DAO, trimming text and joining line lists
 * before writing. save merges a draft into an existing row or a fresh one, markShared stamps
 * sharedAt, and all streams every row.
 */
package consulting.helix.pads.data

import consulting.helix.pads.data.db.CatchUpEntity
import consulting.helix.pads.data.db.PadsDatabase
import consulting.helix.pads.domain.CatchUp
import consulting.helix.pads.domain.ToolLimits

import kotlinx.coroutines.flow.Flow

/** Catch-up drafts. */
class CatchUpRepository(private val db: PadsDatabase) {

    val all: Flow<List<CatchUpEntity>> = db.catchUps().observeAll()
    suspend fun get(id: Long) = db.catchUps().get(id)

    /**
     * Inserts a new catch-up, or updates the one with [existingId] if it exists;
     * returns its id. Only the first three "try next" lines are kept.
     */
    suspend fun save(
        existingId: Long?,
        contactId: Long?,
        contactName: String,
        draft: CatchUp.Draft,
    ): Long {
        // A null id and an id with no row both lead to an insert, so a stale id makes a new row.
        val existing = existingId?.let { db.catchUps().get(it) }
        // Copying over the loaded row keeps fields the draft does not set, such as createdAt; a
        // new entity gets createdAt now.
        val entity = (existing ?: CatchUpEntity(
            contactName = "",
            goingWell = "",
            onMyMind = "",
            talkAbout = "",
            tryNext = "",
            goals = "",
            createdAt = now(),
        )).copy(
            contactId = contactId,
            contactName = contactName.trim(),
            goingWell = draft.goingWell.trim(),
            onMyMind = draft.onMyMind.trim(),
            talkAbout = draft.talkAbout.trim(),
            tryNext = CatchUp.joinLines(draft.tryNext.take(ToolLimits.TRY_NEXT)),
            goals = CatchUp.joinLines(draft.goals),
        )
        // New rows return the id from insert; updates return the loaded row's id.
        return if (existing == null) db.catchUps().insert(entity)
        else { db.catchUps().update(entity); existing.id }
    }

    suspend fun markShared(id: Long) {
        // An id with no row is ignored.
        db.catchUps().get(id)?.let {
            db.catchUps().update(it.copy(sharedAt = now()))
        }
    }

    suspend fun delete(entity: CatchUpEntity) {
        db.catchUps().delete(entity)
    }
}
