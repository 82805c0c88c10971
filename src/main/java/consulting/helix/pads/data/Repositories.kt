package consulting.helix.pads.data

import consulting.helix.pads.domain.LocalDays
import java.time.ZoneId

/** Epoch ms actual. */
internal fun now(): Long = System.currentTimeMillis()

/** Zona actual del dispositivo. */
internal fun zone(): String = ZoneId.systemDefault().id

/** Clave del día local de hoy. */
internal fun todayKey(): String = LocalDays.key(LocalDays.today())
