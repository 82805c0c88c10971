package consulting.helix.pads.data

import consulting.helix.pads.data.db.CheckInEntity
import consulting.helix.pads.data.db.PadsDatabase
import consulting.helix.pads.domain.Energy
import consulting.helix.pads.domain.Mood
import kotlinx.coroutines.flow.Flow

/**
 * Single source for the home-screen check-in and its derived views, stored locally via [PadsDatabase].
 */
class CheckInRepository(private val db: PadsDatabase) {

    /** Observe if there is a pulse logged for an entry day [day]. */
    fun today(day: String): Flow<CheckInEntity?> = db.checkIns().observe(day)

    /** Observe pulses from a start entry day onwards. */
    fun since(fromDay: String): Flow<List<CheckInEntity>> = db.checkIns().observeSince(fromDay)

    /**
     * Save today's [mood]. Inserts a fresh pulse, or updates today's logged [mood],
     * preserving any Reflect Pad extras already set.
     */
    suspend fun saveMood(mood: Mood) {
        // Today's key is read once, so the lookup and the write below always use the same day.
        val day = todayKey()
        val existing = db.checkIns().get(day)
        // A fresh pulse takes the current zone once. An existing one keeps its zone and Reflect
        // Pad extras, and only mood and updatedAt change.
        db.checkIns().upsert((existing ?: CheckInEntity(localDay = day, mood = mood.name, timezone = zone(), updatedAt = now()))
            .copy(mood = mood.name, updatedAt = now()))
    }

    /**
     * Save the optional Reflect Pad extras onto an existing pulse: [energy], context [tags], and a
     * [note] (cut to 280 characters). No-op if no pulse is logged today.
     */
    suspend fun updateExtras(energy: Energy?, tags: Set<String>, note: String) {
        val day = todayKey()
        // With no pulse today there is nothing to attach extras to, so nothing is written.
        val existing = db.checkIns().get(day) ?: return
        // A null energy clears any earlier value. Tags become one comma-joined string, empty for
        // an empty set.
        db.checkIns().upsert(existing.copy(
            energy = energy?.name,
            tags = tags.joinToString(","),
            note = note.take(280),
            updatedAt = now()
        ))
    }
}
