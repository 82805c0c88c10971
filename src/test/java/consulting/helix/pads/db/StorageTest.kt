package consulting.helix.pads.db

import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import consulting.helix.pads.PadsApp
import consulting.helix.pads.data.db.ContactEntity
import consulting.helix.pads.data.db.PadsDatabase
import consulting.helix.pads.data.db.ResourceEntity
import consulting.helix.pads.domain.CatchUp
import consulting.helix.pads.domain.GoalHorizon
import consulting.helix.pads.domain.GoalStatus
import consulting.helix.pads.domain.HabitDayState
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.domain.LocalDays
import consulting.helix.pads.domain.Mood
import consulting.helix.pads.domain.ScheduleType
import consulting.helix.pads.stubs.installStubs
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The database as AppContainer opens it, fresh at version 2 and upgraded from version 1. */
@RunWith(AndroidJUnit4::class)
class StorageTest {
    init { installStubs() }

    private val app: PadsApp = ApplicationProvider.getApplicationContext()

    /** Every table, through its repository: what is written is read back. */
    @Test
    fun freshDatabaseKeepsWhatEachTableIsGiven() = runBlocking {
        val c = app.container
        val today = LocalDays.today()
        val day = LocalDays.key(today)
        c.checkIns.saveMood(Mood.OK)
        assertEquals("OK", c.checkIns.today(day).first()?.mood)

        // Today's Three holds three; a done one stays listed, frees its slot and counts as completed.
        repeat(4) { c.plan.addTask("Task $it", addToThree = true) }
        val three = c.plan.three(day).first()
        assertEquals(listOf("Task 0", "Task 1", "Task 2"), three.map { it.title })
        c.plan.toggleDone(three[0])
        assertEquals(listOf("Task 0"), c.plan.completedThreeSince(0).first().map { it.title })
        assertTrue(c.plan.pickForThree("Task 3"))
        assertEquals(4, c.plan.three(day).first().size)
        c.plan.addWeight("Rent", 3)
        val taskId = c.plan.turnIntoTask(c.plan.weights.first().single())
        assertEquals(taskId, c.plan.weights.first().single().linkedTaskId)

        c.life.saveGoal(null, LifeArea.HOME, "Call mum", "", GoalStatus.IN_PROGRESS, GoalHorizon.YEAR)
        assertEquals("HOME", c.life.goals.first().single().category)
        c.life.saveHabit(null, LifeArea.WELLBEING, "Walk", ScheduleType.DAILY, 0, 1, "After lunch")
        val habit = c.life.habits.first().single()
        c.life.setHabitDay(habit.id, today, HabitDayState.DONE)
        c.life.setHabitDay(habit.id, today, HabitDayState.SKIPPED)
        assertEquals(listOf("SKIPPED"), c.life.entriesSince(day).first().map { it.state })
        c.life.setHabitDay(habit.id, today, HabitDayState.NOT_LOGGED)
        assertTrue(c.life.entriesSince(day).first().isEmpty())
        c.life.addReflection(LifeArea.HOME, "Who?", "Dad")
        assertEquals("Dad", c.life.reflections(LifeArea.HOME).first().single().text)
        c.life.addNote(LifeArea.HOME, "Calmer")
        assertEquals("Calmer", c.life.notes(LifeArea.HOME).first().single().text)
        c.life.saveSteadyingPlan(LifeArea.HOME, "Tired", "Rest", "Ann")
        assertEquals("Rest", c.life.steadyingPlan(LifeArea.HOME).first()?.action)

        assertTrue(c.tools.addAnchor("Breathe"))
        assertEquals("Breathe", c.tools.anchors.first().single().text)
        c.tools.saveWhatMatters("Family first", listOf("Care"), listOf("Dad"))
        assertEquals("Family first", c.tools.whatMatters.first()?.statement)
        c.tools.saveWords(null, "Keep going", "Gran", LifeArea.HOME)
        assertEquals("Keep going", c.tools.words.first().single().text)
        c.tools.saveMoney("2026-01", "1000", "", "", "", "")
        assertEquals("1000", c.tools.money.first().single().comingIn)
        c.tools.saveReview(null, "Winter", "Rest", "", "", "", emptyMap())
        assertEquals("Winter", c.tools.reviews.first().single().label)

        c.people.save(ContactEntity(name = "Ann", preferred = "SIGNAL"))
        val ann = c.people.contacts.first().single()
        val catchUp = c.catchUps.save(null, ann.id, ann.name, CatchUp.Draft(goingWell = "Sleep"))
        assertEquals("Sleep", c.catchUps.get(catchUp)?.goingWell)
        c.db.resources().insert(ResourceEntity(kind = "PDF", title = "Plan", category = "Mine", fileName = "a.bin", mimeType = "application/pdf", sizeBytes = 1, createdAt = 0))
        assertEquals("Plan", c.toolbox.resources.first().single().title)
    }

    /** A version-1 file (version 2 less what MigrationSql adds) opens through MIGRATION_1_2. */
    @Test
    fun versionOneFileUpgradesAndRenamesAreas() = runBlocking {
        val pass = "0".repeat(64).toByteArray()
        PadsDatabase.open(app, pass).apply { openHelper.writableDatabase; close() }
        SQLiteDatabase.openDatabase(app.getDatabasePath(PadsDatabase.NAME).path, null, SQLiteDatabase.OPEN_READWRITE).use { db ->
            val added = listOf("area_notes", "steadying_plans", "anchors", "what_matters", "words_to_keep", "money_pictures", "season_reviews", "catch_ups")
            added.forEach { db.execSQL("DROP TABLE `$it`") }
            for ((table, column) in listOf("goals" to "horizon", "habits" to "cue")) {
                val sql = db.compileStatement("SELECT sql FROM sqlite_master WHERE name = '$table'").simpleQueryForString()
                db.execSQL("DROP TABLE `$table`")
                db.execSQL(sql.replace(", `$column` TEXT NOT NULL", ""))
            }
            db.execSQL("INSERT INTO goals (category, title, why, status, createdAt, updatedAt) VALUES ('MORAL', 'Be honest', '', 'LATER', 1, 1)")
            db.execSQL("INSERT INTO habits (category, name, scheduleType, weekdays, timesPerWeek, createdDay, createdAt, archived) VALUES ('HEALTH', 'Walk', 'DAILY', 0, 1, '2025-01-01', 1, 0)")
            db.execSQL("INSERT INTO reflections (category, prompt, text, createdAt) VALUES ('FAMILY', 'Who?', 'Dad', 1)")
            db.execSQL("INSERT INTO resources (kind, title, category, fileName, mimeType, sizeBytes, createdAt) VALUES ('PDF', 'Plan', 'Five-Point Reset', 'a.bin', 'application/pdf', 1, 1)")
            db.version = 1
        }

        val db = PadsDatabase.open(app, pass)
        // The first query runs the migration and Room's check of every table against its entity.
        val goal = db.life().observeGoals().first().single()
        assertEquals("CHARACTER" to "", goal.category to goal.horizon)
        assertEquals("WELLBEING" to "", db.life().observeHabits().first().single().let { it.category to it.cue })
        assertEquals("HOME", db.life().observeReflections("HOME").first().single().category)
        assertEquals("Life in View", db.resources().observeAll().first().single().category)
        assertTrue(db.tools().observeAnchors().first().isEmpty())
        db.close()
    }
}
