/*
 * Room access to catch_ups rows: a live list ordered newest first by createdAt, lookup by id, and
 * insert, update and delete.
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
interface CatchUpDao {
    @Query("SELECT * FROM catch_ups ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<CatchUpEntity>>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM catch_ups WHERE id = :id")
    suspend fun get(id: Long): CatchUpEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: CatchUpEntity): Long

    /**
     * Room matches the row by primary key, so an entity whose id has no row changes nothing.
     */
    @Update
    suspend fun update(entity: CatchUpEntity)

    @Delete
    suspend fun delete(entity: CatchUpEntity)
}
