/*
 * Room DAO for resources: a live sorted list, lookup by id, insert returning the new row id, and
 * delete by primary key.
 */
package consulting.helix.pads.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ResourceDao {
    /**
     * Sorts by category, then by title ignoring case, so 'apple' comes before 'Banana'.
     */
    @Query("SELECT * FROM resources ORDER BY category ASC, title COLLATE NOCASE ASC")
    fun observeAll(): Flow<List<ResourceEntity>>

    @Query("SELECT * FROM resources WHERE id = :id")
    suspend fun get(id: Long): ResourceEntity?

    @Insert
    suspend fun insert(entity: ResourceEntity): Long

    @Delete
    suspend fun delete(entity: ResourceEntity)
}
