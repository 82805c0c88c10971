package consulting.helix.pads.data

import consulting.helix.pads.domain.LocalDays
import java.time.ZoneId

/** The current time in epoch milliseconds. */
internal fun now(): Long = System.currentTimeMillis()

/** The device's current time zone. */
internal fun zone(): String = ZoneId.systemDefault().id

/** The key of today's local date. */
internal fun todayKey(): String = LocalDays.key(LocalDays.today())
