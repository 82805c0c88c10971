package consulting.helix.pads.data.db

import kotlinx.coroutines.flow.Flow

/**
 * Data access for habits and their entries, reflections, area notes, plans and goals. Reads are
 * Flows.
 */
interface LifeDao {

    // ---- habits --------------------------------------------------------------------------------

    fun observeHabits(): Flow<List<HabitEntity>>

    suspend fun insertHabit(habit: HabitEntity): Long

    suspend fun updateHabit(habit: HabitEntity)

    /**
     * Takes only the id; a habit's entries have their own bulk delete, deleteEntriesFor.
     */
    suspend fun deleteHabit(id: Long)

    // ---- entries (day-window) ------------------------------------------------------------------

    fun observeEntriesSince(fromDay: String): Flow<List<HabitEntryEntity>>

    suspend fun upsertEntry(entry: HabitEntryEntity)

    /**
     * Takes the same (habitId, day) pair that HabitEntryEntity's doc names as an entry's identity.
     */
    suspend fun clearEntry(habitId: Long, day: String)

    // ---- reflections ---------------------------------------------------------------------------

    fun observeReflections(category: String): Flow<List<ReflectionEntity>>

    suspend fun insertReflection(reflection: ReflectionEntity): Long

    suspend fun deleteReflection(id: Long)

    // ---- area notes ----------------------------------------------------------------------------

    fun observeNotes(area: String): Flow<List<AreaNoteEntity>>

    suspend fun insertNote(note: AreaNoteEntity): Long

    suspend fun deleteNote(id: Long)

    // ---- steadying plan ------------------------------------------------------------------------

    fun observePlan(area: String): Flow<SteadyingPlanEntity?>

    /**
     * observePlan emits one nullable plan per area, so this interface exposes at most one plan per
     * area; deletePlan is also addressed by area alone.
     */
    suspend fun upsertPlan(plan: SteadyingPlanEntity)

    suspend fun deletePlan(area: String)

    // ---- goals ---------------------------------------------------------------------------------

    fun observeGoals(): Flow<List<GoalEntity>>

    suspend fun insertGoal(goal: GoalEntity): Long

    suspend fun updateGoal(goal: GoalEntity)

    suspend fun deleteGoal(goal: GoalEntity)

    // ---- bulk ----------------------------------------------------------------------------------

    suspend fun deleteEntriesFor(habitId: Long)
}
