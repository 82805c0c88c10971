package consulting.helix.pads.data

import androidx.room.withTransaction
import consulting.helix.pads.data.db.PadsDatabase
import consulting.helix.pads.data.db.TaskEntity
import consulting.helix.pads.data.db.WeightEntity
import consulting.helix.pads.domain.TaskState
import consulting.helix.pads.domain.WeightStatus
import kotlinx.coroutines.flow.Flow

/**
 * Access to the tasks and weights stored in Room through [PadsDatabase].
 */
class PlanRepository(private val db: PadsDatabase) {

    val tasks: Flow<List<TaskEntity>> = db.tasks().observeAll()
    val weights: Flow<List<WeightEntity>> = db.weights().observeAll()

    fun three(day: String): Flow<List<TaskEntity>> = db.tasks().observeThree(day)

    fun completedThreeSince(fromMillis: Long): Flow<List<TaskEntity>> =
        db.tasks().observeCompletedThreeSince(fromMillis)

    suspend fun addTask(title: String, addToThree: Boolean, dueDay: String? = null): Long {
        val day = todayKey()
        // The three-per-day cap is checked here; past it the task is still created, just outside
        // today's three.
        val preferThree = addToThree && db.tasks().countThree(day) < 3
        return db.tasks().insert(
            TaskEntity(
                title = title.trim(),
                state = "INBOX",
                dueDay = dueDay,
                threeDay = if (preferThree) day else null,
                threeOrder = if (preferThree) db.tasks().countThree(day) else 0,
                createdAt = now(),
                updatedAt = now(),
            )
        )
    }

    /** Adds a task to today's three, only if there is room — the same cap as
     *  [addTask]. If it is already one of the three, nothing changes; if it is open already,
     *  it is moved in rather than duplicated. Returns whether it got in. */
    suspend fun pickForThree(title: String): Boolean {
        val day = todayKey()
        val existing = db.tasks().findOpenByTitle(title.trim())
        // Already one of today's three counts as success, with no write.
        if (existing != null && existing.threeDay == day) return true
        // The cap is checked before choosing between reuse and insert, so a full day creates
        // nothing.
        if (db.tasks().countThree(day) >= 3) return false
        return if (existing != null) {
            // An open task with the same trimmed title is reused rather than duplicated.
            setInThree(existing, true)
        } else {
            addTask(title, addToThree = true)
            true
        }
    }

    suspend fun updateTask(task: TaskEntity) {
        db.tasks().update(task.copy(updatedAt = now()))
    }

    /** Changes the state. DONE keeps an earlier completedAt; any other state clears it. */
    suspend fun setState(task: TaskEntity, state: TaskState) {
        db.tasks().update(
            task.copy(
                state = state.name,
                updatedAt = now(),
                completedAt = if (state == TaskState.DONE) task.completedAt ?: now() else null,
            )
        )
    }

    /** Toggles between DONE and NEXT. */
    suspend fun toggleDone(task: TaskEntity) {
        // Any state other than DONE, including INBOX, becomes DONE. Undoing always goes to NEXT,
        // not to the earlier state.
        val next = if (TaskState.from(task.state) == TaskState.DONE) TaskState.NEXT else TaskState.DONE
        setState(task, next)
    }

    /** Puts a task in today's three or takes it out. */
    suspend fun setInThree(task: TaskEntity, inThree: Boolean): Boolean = db.withTransaction {
        val day = todayKey()
        if (!inThree) {
            db.tasks().update(task.copy(threeDay = null, updatedAt = now()))
            return@withTransaction true
        }
        // Re-picking a task already in today's three succeeds without taking another slot.
        if (task.threeDay == day) return@withTransaction true
        // Counting and updating share one transaction, so two quick picks cannot both see two.
        val count = db.tasks().countThree(day)
        if (count >= 3) return@withTransaction false
        db.tasks().update(task.copy(threeDay = day, threeOrder = count, updatedAt = now()))
        true
    }

    suspend fun deleteTask(task: TaskEntity) {
        db.tasks().delete(task)
    }

    // ── Weights ──
    suspend fun addWeight(title: String, impact: Int): Long = db.weights().insert(
        WeightEntity(title = title.trim(), impact = impact, status = "SET_DOWN", createdAt = now(), updatedAt = now())
    )

    suspend fun updateWeight(weight: WeightEntity) {
        db.weights().update(weight.copy(updatedAt = now()))
    }

    suspend fun setWeightStatus(weight: WeightEntity, status: WeightStatus) {
        db.weights().update(weight.copy(status = status.name, updatedAt = now()))
    }

    /** Creates the linked task (from the next step or, if that is blank, the title) and moves the weight to NEEDS_ACTION. */
    suspend fun turnIntoTask(weight: WeightEntity): Long {
        // Tasks made from a weight never take a slot in today's three.
        val taskId = addTask(weight.nextStep.ifBlank { weight.title }, addToThree = false)
        // taskId links the weight to the task just created.
        db.weights().update(weight.copy(status = "NEEDS_ACTION", linkedTaskId = taskId, updatedAt = now()))
        return taskId
    }

    suspend fun deleteWeight(weight: WeightEntity) {
        db.weights().delete(weight)
    }
}
