/*
 * Room access to work_items: suspend calls write or fetch one row, while observeAll streams every
 * item, re-emitting on each table change, most recently updated first.
 */
package consulting.helix.pads.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/** Work Zone > Weight — work items. */
@Dao
interface WeightDao {
    @Insert
    suspend fun insert(entity: WeightEntity): Long

    @Update
    suspend fun update(entity: WeightEntity)

    @Delete
    suspend fun delete(entity: WeightEntity)

    /**
     * Null when no item has this id.
     */
    @Query("SELECT * FROM work_items WHERE id = :id")
    suspend fun get(id: Long): WeightEntity?

    @Query("SELECT * FROM work_items ORDER BY updatedAt DESC")
    fun observeAll(): Flow<List<WeightEntity>>
}
