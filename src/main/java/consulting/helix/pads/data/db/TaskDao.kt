package consulting.helix.pads.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskDao {
    @Insert
    suspend fun insert(entity: TaskEntity): Long

    @Update
    suspend fun update(entity: TaskEntity)

    /**
     * No foreign key guards linkedTaskId on work_items, so a deleted task's id may still be
     * referenced there.
     */
    @Delete
    suspend fun delete(entity: TaskEntity)

    @Query("SELECT * FROM tasks WHERE id = :id")
    suspend fun get(id: Long): TaskEntity?

    /** Newest first — every task, including "done" rows. */
    @Query("SELECT * FROM tasks ORDER BY createdAt DESC")
    fun observeAll(): Flow<List<TaskEntity>>

    /** The THREE: one day's chosen slots, in order. */
    @Query("SELECT * FROM tasks WHERE threeDay = :day ORDER BY threeOrder ASC")
    fun observeThree(day: String): Flow<List<TaskEntity>>

    /**
     * Counts only rows not yet DONE, so a slot marked done frees its place; 0 when the
     * day has none.
     */
    @Query("SELECT COUNT(*) FROM tasks WHERE threeDay = :day AND state <> 'DONE'")
    suspend fun countThree(day: String): Int

    /** A task that is not done and has this exact title, if any. */
    @Query("SELECT * FROM tasks WHERE state <> 'DONE' AND title = :title LIMIT 1")
    suspend fun findOpenByTitle(title: String): TaskEntity?

    /** Tasks completed since a point in time, newest first. */
    @Query("SELECT * FROM tasks WHERE state = 'DONE' AND completedAt >= :fromMillis ORDER BY completedAt DESC")
    fun observeCompletedThreeSince(fromMillis: Long): Flow<List<TaskEntity>>
}
