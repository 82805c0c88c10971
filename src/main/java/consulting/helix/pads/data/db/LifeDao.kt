/*
 * Room generates the implementation of this interface for the habits, habit_entries, reflections,
 * area_notes, steadying_plans and goals tables. The Flow reads re-emit whenever their table
 * changes, so writes through the suspend methods reach observers without a reload. Habit deletion
 * and entry deletion are separate: deleteHabit touches only habits, so that habit's habit_entries
 * rows stay until deleteEntriesFor is called with its id.
 */
package consulting.helix.pads.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Data access for habits and their entries, reflections, area notes, plans and goals. Reads are
 * Flows.
 */
@Dao
interface LifeDao {

    // ---- habits --------------------------------------------------------------------------------

    @Query("SELECT * FROM habits ORDER BY createdAt ASC")
    fun observeHabits(): Flow<List<HabitEntity>>

    /**
     * Returns the new row id; passing id 0 lets autoGenerate assign it.
     */
    @Insert
    suspend fun insertHabit(habit: HabitEntity): Long

    /**
     * Matches the row by id and overwrites every column; with no matching id, nothing changes.
     */
    @Update
    suspend fun updateHabit(habit: HabitEntity)

    @Query("DELETE FROM habits WHERE id = :id")
    suspend fun deleteHabit(id: Long)

    // ---- entries (day-window) ------------------------------------------------------------------

    @Query("SELECT * FROM habit_entries WHERE localDay >= :fromDay")
    fun observeEntriesSince(fromDay: String): Flow<List<HabitEntryEntity>>

    /**
     * REPLACE on the (habitId, localDay) key means a second state written for the same habit and
     * day overwrites the first.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertEntry(entry: HabitEntryEntity)

    /**
     * Removes only that day's entry, so the day shows no entry rather than a stored state.
     */
    @Query("DELETE FROM habit_entries WHERE habitId = :habitId AND localDay = :day")
    suspend fun clearEntry(habitId: Long, day: String)

    // ---- reflections ---------------------------------------------------------------------------

    @Query("SELECT * FROM reflections WHERE category = :category ORDER BY createdAt DESC")
    fun observeReflections(category: String): Flow<List<ReflectionEntity>>

    @Insert
    suspend fun insertReflection(reflection: ReflectionEntity): Long

    @Query("DELETE FROM reflections WHERE id = :id")
    suspend fun deleteReflection(id: Long)

    // ---- area notes ----------------------------------------------------------------------------

    @Query("SELECT * FROM area_notes WHERE area = :area ORDER BY createdAt DESC")
    fun observeNotes(area: String): Flow<List<AreaNoteEntity>>

    @Insert
    suspend fun insertNote(note: AreaNoteEntity): Long

    @Query("DELETE FROM area_notes WHERE id = :id")
    suspend fun deleteNote(id: Long)

    // ---- steadying plan ------------------------------------------------------------------------

    @Query("SELECT * FROM steadying_plans WHERE area = :area")
    fun observePlan(area: String): Flow<SteadyingPlanEntity?>

    /**
     * REPLACE overwrites a conflicting row instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertPlan(plan: SteadyingPlanEntity)

    /**
     * After this, observePlan for the same area emits null.
     */
    @Query("DELETE FROM steadying_plans WHERE area = :area")
    suspend fun deletePlan(area: String)

    // ---- goals ---------------------------------------------------------------------------------

    @Query("SELECT * FROM goals ORDER BY createdAt ASC")
    fun observeGoals(): Flow<List<GoalEntity>>

    @Insert
    suspend fun insertGoal(goal: GoalEntity): Long

    @Update
    suspend fun updateGoal(goal: GoalEntity)

    /**
     * Matches by the entity's id, unlike deleteHabit, which takes a bare id.
     */
    @Delete
    suspend fun deleteGoal(goal: GoalEntity)

    // ---- bulk ----------------------------------------------------------------------------------

    @Query("DELETE FROM habit_entries WHERE habitId = :habitId")
    suspend fun deleteEntriesFor(habitId: Long)
}
