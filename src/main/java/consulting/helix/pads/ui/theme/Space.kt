package consulting.helix.pads.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Avstandsskalaen og tapflatestørrelser for appen. */
object Space {
    /**
     * Steps grow by 4, then 8, then 16 dp.
     */
    val s1: Dp = 4.dp
    val s2: Dp = 8.dp
    val s3: Dp = 12.dp
    val s4: Dp = 16.dp
    val s5: Dp = 24.dp
    val s6: Dp = 32.dp
    val s7: Dp = 48.dp

    /** Minste tapflate. */
    val tapMin: Dp = 48.dp

    /** Komfortabel tapflate. */
    val tapComfort: Dp = 56.dp

    /**
     * Twice tapMin: 2 × 48 = 96 dp.
     */
    val moodTile: Dp = 96.dp
}
