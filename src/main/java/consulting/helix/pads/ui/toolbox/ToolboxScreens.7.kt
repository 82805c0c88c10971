package consulting.helix.pads.ui.toolbox

import android.media.MediaPlayer
import android.media.PlaybackParams
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Forward10
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Replay10
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.io.File

// ── Audio player ─────────────────────────────────────────────────────────────


@Composable
private fun AudioPlayer(file: File, title: String) {
    val player = remember {
        MediaPlayer().apply {
            setDataSource(file.path)
            prepare()
        }
    }
    // Releases the native player when this leaves composition. Exceptions are swallowed because
    // isPlaying and stop throw in some player states.
    DisposableEffect(Unit) {
        onDispose {
            try {
                if (player.isPlaying) player.stop()
                player.release()
            } catch (e: Exception) {}
        }
    }

    var isPlaying by remember { mutableStateOf(false) }
    var position  by remember { mutableIntStateOf(0) }
    // Read once after prepare(), in milliseconds. Slider and skip math rely on this fixed value.
    val duration  = remember { player.duration }

    // Polls the position every 250 ms only while playing. Pausing flips the key, which cancels the
    // loop.
    LaunchedEffect(isPlaying) {
        while (isPlaying) {
            position = player.currentPosition
            kotlinx.coroutines.delay(250)
        }
    }
    // when playback finishes naturally, reset state
    LaunchedEffect(Unit) {
        player.setOnCompletionListener {
            isPlaying = false
            position  = 0
            player.seekTo(0)
        }
    }

    val accent       = MaterialTheme.colorScheme.primary
    val ink          = MaterialTheme.colorScheme.onSurface
    var speed        by remember { mutableFloatStateOf(1.0f) }

    // Truncates to whole seconds, so 75_500 ms shows "1:15".
    fun formatTime(ms: Int): String {
        val s = ms / 1000
        return "%d:%02d".format(s / 60, s % 60)
    }

    fun seekByFraction(v: Float) {
        // v is the Slider's 0..1 fraction, so 0.5 of a 180_000 ms track seeks to 90_000.
        position = (v * duration).toInt()
        player.seekTo(position)
    }
    // Clamps at 0, so skipping back from 4_000 ms lands on 0.
    fun skipBack()    { position = (position - 10_000).coerceAtLeast(0);        player.seekTo(position) }
    fun togglePlayback() {
        if (isPlaying) { player.pause();  isPlaying = false }
        else           { player.start();  isPlaying = true  }
    }
    // Clamps at the track end, so skipping forward from 175_000 in a 180_000 track lands on
    // 180_000.
    fun skipForward() { position = (position + 10_000).coerceAtMost(duration); player.seekTo(position) }
    fun cycleSpeed() {
        // Cycles 1.0 → 1.25 → 1.5 → 0.75 → 1.0. Any other value falls back to 1.0. Exact float
        // matching works because speed is only ever set from these literals.
        speed = when (speed) { 1.0f -> 1.25f; 1.25f -> 1.5f; 1.5f -> 0.75f; else -> 1.0f }
        runCatching {
            val wasPlaying = player.isPlaying
            // On this player, setting playbackParams with a non-zero speed starts playback, so a
            // paused player is paused again right after. runCatching drops any exception the
            // setter throws and keeps the new speed label.
            player.playbackParams = PlaybackParams().setSpeed(speed)
            if (!wasPlaying) player.pause()  // stay paused if playback was paused before
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        Text(
            text       = title,
            style      = MoraleTextStyle.eyebrow,
            color      = ink,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(10.dp))

        // Scrubber
        Slider(
            value         = if (duration > 0) position.toFloat() / duration else 0f,
            onValueChange = ::seekByFraction,
            colors        = SliderDefaults.colors(thumbColor = accent, activeTrackColor = accent)
        )
        Row {
            Text(formatTime(position), style = MoraleTextStyle.micro, color = ink.copy(alpha = 0.7f))
            Spacer(Modifier.weight(1f))
            Text(formatTime(duration), style = MoraleTextStyle.micro, color = ink.copy(alpha = 0.7f))
        }

        Spacer(Modifier.height(8.dp))

        // Transport row: −10s / play / speed / +10s
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = ::skipBack) {
                Icon(Icons.Outlined.Replay10, "Skip back 10s", tint = accent)
            }
            IconButton(onClick = ::togglePlayback) {
                Icon(
                    if (isPlaying) Icons.Outlined.Pause else Icons.Outlined.PlayArrow,
                    contentDescription = if (isPlaying) "Pause" else "Play",
                    tint     = accent,
                    modifier = Modifier.size(32.dp)
                )
            }
            // Speed indicator — tapping cycles 0.75 → 1.0 → 1.25 → 1.5 → 0.75.
            Surface(
                onClick = ::cycleSpeed,
                shape = androidx.compose.foundation.shape.RoundedCornerShape(999.dp),
                color = accent.copy(alpha = if (speed == 1f) 0.10f else 0.20f)
            ) {
                // "%.2f" then trimming gives 1.25 → "1.25×", 1.5 → "1.50" → "1.5×" and 0.75 →
                // "0.75×".
                Text(
                    text       = if (speed == 1f) "1×" else "%.2f".format(speed).trimEnd('0').trimEnd('.') + "×",
                    style      = MoraleTextStyle.metaSmall,
                    color      = ink,
                    fontWeight = FontWeight.SemiBold,
                    modifier   = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)
                )
            }
            IconButton(onClick = ::skipForward) {
                Icon(Icons.Outlined.Forward10, "Skip forward 10s", tint = accent)
            }
        }
    }
}
