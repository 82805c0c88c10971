/*
 * Room access to daily check-ins keyed by a local-day string, with one-shot and live reads of a
 * day, a live read from a day onward, and replace-on-conflict writes.
 */
package consulting.helix.pads.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CheckInDao {
    @Query("SELECT * FROM checkin WHERE localDay = :day LIMIT 1")
    suspend fun get(day: String): CheckInEntity?

    @Query("SELECT * FROM checkin WHERE localDay = :day LIMIT 1")
    fun observe(day: String): Flow<CheckInEntity?>

    /** Check-ins from [fromDay] inclusive. */
    @Query("SELECT * FROM checkin WHERE localDay >= :fromDay")
    fun observeSince(fromDay: String): Flow<List<CheckInEntity>>

    /**
     * Because localDay is the primary key, a second write for the same day replaces that day's row
     * rather than adding one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: CheckInEntity)
}
