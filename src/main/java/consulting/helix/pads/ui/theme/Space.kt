package consulting.helix.pads.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The app's spacing scale and tap target sizes. */
object Space {
    /**
     * Steps grow by 4, then 8, then 16 dp.
     */
    val S1: Dp = 4.dp
    val S2: Dp = 8.dp
    val S3: Dp = 12.dp
    val S4: Dp = 16.dp
    val S5: Dp = 24.dp
    val S6: Dp = 32.dp
    val S7: Dp = 48.dp
    val S10: Dp = 64.dp

    /** Smallest tap target. */
    val TapMin: Dp = 48.dp

    /** Comfortable tap target. */
    val TapComfort: Dp = 56.dp

    /**
     * Twice TapMin: 2 × 48 = 96 dp.
     */
    val MoodTile: Dp = 96.dp
}
