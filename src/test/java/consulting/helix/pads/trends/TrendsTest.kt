package consulting.helix.pads.trends

import androidx.test.ext.junit.runners.AndroidJUnit4
import consulting.helix.pads.AppTest
import consulting.helix.pads.data.db.CheckInEntity
import consulting.helix.pads.data.db.HabitEntity
import consulting.helix.pads.domain.HabitDayState
import consulting.helix.pads.domain.LocalDays
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Trends, reached from Home's month card, on check-ins and habit days put in the database. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w520dp-h2400dp")
class TrendsTest : AppTest() {

    @Test
    fun periodsAndFigures() {
        val today = LocalDays.today()
        runBlocking {
            val db = container.db
            // Days ago to mood and energy: five in the month, three in the week, six in the quarter.
            listOf(0 to ("GREAT" to "GOOD"), 1 to ("GREAT" to "GOOD"), 2 to ("OK" to "LOW"),
                   10 to ("BAD" to null), 20 to ("FLAT" to null), 40 to ("BAD" to null)).forEach { (ago, m) ->
                db.checkIns().upsert(CheckInEntity(LocalDays.key(today.minusDays(ago.toLong())), m.first, m.second,
                    timezone = "UTC", updatedAt = 0L))
            }
            val id = db.life().insertHabit(HabitEntity(category = "WELLBEING", name = "Stretch", scheduleType = "DAILY",
                createdDay = LocalDays.key(today.minusDays(100)), createdAt = 0L))
            listOf(0L, 3L, 15L).forEach { container.life.setHabitDay(id, today.minusDays(it), HabitDayState.DONE) }
        }
        rule.waitForIdle()
        waitFor("This month")
        click("This month")

        // Month is the default period.
        waitFor("Checked in 5 of 30 days")
        text("Mood each day").assertExists()
        text("Mood mix").assertExists()
        text("You didn't check in for 25 days", substring = true).assertExists()
        text("Energy").assertExists()
        text("3 of 30").assertExists()
        text("· Great came up most often: 2 of 5 check-ins.").assertExists()
        text("· More of your days felt Great or OK than Flat or Bad.").assertExists()
        text("· Energy was most often good: 2 of 5 check-ins.").assertExists()

        // Three check-ins are too few for the mood cards and the observations.
        click("Week")
        waitFor("Log a few check-ins to see how your mood moves over time.")
        text("Log a few more check-ins and we'll start noticing things.").assertExists()
        text("2 of 7").assertExists()

        click("Quarter")
        waitFor("Checked in 6 of 90 days")
        text("Mood mix over time").assertExists()
        text("3 of 90").assertExists()
    }
}
