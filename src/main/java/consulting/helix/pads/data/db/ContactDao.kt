/*
 * Room access to contact rows: a live list sorted by name ignoring case, lookup by id, and insert,
 * update and delete.
 */
package consulting.helix.pads.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ContactDao {
    /**
     * SQLite's NOCASE folds only ASCII letters, so other characters sort by their raw values.
     */
    @Query("SELECT * FROM contact ORDER BY name COLLATE NOCASE ASC")
    fun observeAll(): Flow<List<ContactEntity>>

    /**
     * Returns null when no contact has this id.
     */
    @Query("SELECT * FROM contact WHERE id = :id")
    suspend fun get(id: Long): ContactEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: ContactEntity): Long

    @Update
    suspend fun update(entity: ContactEntity)

    /**
     * Room matches the row by primary key only, so the entity's other fields do not affect which
     * row is deleted.
     */
    @Delete
    suspend fun delete(entity: ContactEntity)
}
