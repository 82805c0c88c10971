package consulting.helix.pads.data

import consulting.helix.pads.data.db.AreaNoteEntity
import consulting.helix.pads.data.db.GoalEntity
import consulting.helix.pads.data.db.HabitEntity
import consulting.helix.pads.data.db.HabitEntryEntity
import consulting.helix.pads.data.db.PadsDatabase
import consulting.helix.pads.data.db.ReflectionEntity
import consulting.helix.pads.data.db.SteadyingPlanEntity
import consulting.helix.pads.domain.GoalHorizon
import consulting.helix.pads.domain.GoalStatus
import consulting.helix.pads.domain.HabitDayState
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.ScheduleType
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow

/**
 * Repository for the [LifeArea] architecture: plain goals, per-area habits with daily entry days,
 * answered reflection prompts, dated notes, and the steadying plan. Reads are Room Flows;
 * everything is local.
 */
class LifeRepository(private val db: PadsDatabase) {

    val goals: Flow<List<GoalEntity>> = db.life().observeGoals()
    val habits: Flow<List<HabitEntity>> = db.life().observeHabits()
    fun entriesSince(fromDay: String): Flow<List<HabitEntryEntity>> = db.life().observeEntriesSince(fromDay)
    fun reflections(area: LifeArea): Flow<List<ReflectionEntity>> = db.life().observeReflections(area.name)
    fun notes(area: LifeArea): Flow<List<AreaNoteEntity>> = db.life().observeNotes(area.name)
    fun steadyingPlan(area: LifeArea): Flow<SteadyingPlanEntity?> = db.life().observePlan(area.name)

    // ── Goals ────────────────────────────────────────────────────────────────
    suspend fun saveGoal(existing: GoalEntity?, area: LifeArea, title: String, why: String, status: GoalStatus, horizon: GoalHorizon) {
        if (existing == null) {
            db.life().insertGoal(GoalEntity(category = area.name, title = title.trim(), why = why.trim(), status = status.name, createdAt = now(), updatedAt = now(), horizon = horizon.name))
        } else {
            // The area argument is not applied on update, so a goal keeps its original category,
            // along with its createdAt.
            db.life().updateGoal(existing.copy(title = title.trim(), why = why.trim(), status = status.name, updatedAt = now(), horizon = horizon.name))
        }
    }

    suspend fun deleteGoal(goal: GoalEntity) {
        db.life().deleteGoal(goal)
    }

    // ── Habits ───────────────────────────────────────────────────────────────
    suspend fun saveHabit(existing: HabitEntity?, area: LifeArea, name: String, type: ScheduleType, weekdays: Int, timesPerWeek: Int, cue: String) {
        if (existing == null) {
            db.life().insertHabit(
                HabitEntity(category = area.name, name = name.trim(), scheduleType = type.name, weekdays = weekdays, timesPerWeek = timesPerWeek, createdDay = todayKey(), createdAt = now(), cue = cue.trim())
            )
        } else {
            // Like goals, an updated habit keeps its original area, createdDay and createdAt. Only
            // the schedule, name and cue change.
            db.life().updateHabit(existing.copy(name = name.trim(), scheduleType = type.name, weekdays = weekdays, timesPerWeek = timesPerWeek, cue = cue.trim()))
        }
    }

    suspend fun deleteHabit(habit: HabitEntity) {
        // Entries are removed before the habit, so no entry rows are left holding the deleted
        // habit's id.
        db.life().deleteEntriesFor(habit.id)
        db.life().deleteHabit(habit.id)
    }

    /**
     * Set a day's state for a habit. NOT_LOGGED clears the row (so the day isn't counted as done);
     * DONE / SKIPPED upsert it. Keyed by calendar day, so back-filling yesterday works.
     */
    suspend fun setHabitDay(habitId: Long, day: LocalDate, state: HabitDayState) {
        val key = LocalDays.key(day)
        when (state) {
            HabitDayState.NOT_LOGGED -> db.life().clearEntry(habitId, key)
            // The timezone and updatedAt are stamped at logging time, not for the target day. A
            // back-filled yesterday therefore carries today's timestamp.
            HabitDayState.DONE -> db.life().upsertEntry(HabitEntryEntity(habitId = habitId, localDay = key, state = "DONE", timezone = zone(), updatedAt = now()))
            HabitDayState.SKIPPED -> db.life().upsertEntry(HabitEntryEntity(habitId = habitId, localDay = key, state = "SKIPPED", timezone = zone(), updatedAt = now()))
        }
    }

    // ── Answered reflection prompts ──────────────────────────────────────────
    suspend fun addReflection(area: LifeArea, prompt: String, text: String) {
        // Whitespace-only text is dropped without a write. The prompt is stored as given,
        // untrimmed.
        if (text.isBlank()) return
        db.life().insertReflection(ReflectionEntity(category = area.name, prompt = prompt, text = text.trim(), createdAt = now()))
    }

    suspend fun deleteReflection(id: Long) {
        db.life().deleteReflection(id)
    }

    // ── Notes ────────────────────────────────────────────────────────────────
    suspend fun addNote(area: LifeArea, text: String) {
        if (text.isBlank()) return
        db.life().insertNote(AreaNoteEntity(area = area.name, text = text.trim(), createdAt = now()))
    }

    suspend fun deleteNote(id: Long) {
        db.life().deleteNote(id)
    }

    // ── Steadying plan ───────────────────────────────────────────────────────
    suspend fun saveSteadyingPlan(area: LifeArea, notice: String, action: String, talkTo: String) {
        // Clearing all three fields removes the plan row rather than storing an empty plan.
        // Whitespace-only fields count as blank.
        if (notice.isBlank() && action.isBlank() && talkTo.isBlank()) {
            db.life().deletePlan(area.name)
        } else {
            // Fields map by name: notice, action and talkTo.
            // Any individually blank field is stored as an empty string.
            db.life().upsertPlan(SteadyingPlanEntity(area = area.name, notice = notice.trim(), action = action.trim(), talkTo = talkTo.trim(), updatedAt = now()))
        }
    }
}
