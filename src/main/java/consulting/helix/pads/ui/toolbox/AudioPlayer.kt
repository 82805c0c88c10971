/*
 * Plays a local audio file through a MediaPlayer that is created and prepared once per file, or
 * shows an EmptyState when that fails. Compose state holds the playing flag, the position in
 * milliseconds and the chosen speed. While the flag is set, a coroutine polls the player every 250
 * ms to move the slider. The slider, skip and play controls call the player, then copy the new
 * position or flag into state so the UI changes before the next poll. The player is released when
 * the file changes or the composable leaves composition.
 */
package consulting.helix.pads.ui.toolbox

import android.media.MediaPlayer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Forward10
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Replay10
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import consulting.helix.pads.ui.components.Cairn
import consulting.helix.pads.ui.components.EmptyState
import consulting.helix.pads.ui.components.PadsChip
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.theme.Space
import kotlinx.coroutines.delay
import java.io.File

// Plays a recording stored on the phone, with a seek bar, 10-second skips, play/pause and a speed chip.
@Composable
internal fun AudioPlayer(file: File, title: String) {
  val c = PadsTheme.colors
  // Created and prepared synchronously, once per file. Any failure, such as a missing file or an
  // unsupported format, releases the player and yields null, which shows the EmptyState below.
  val mp = remember(file) { MediaPlayer().let { p -> kotlin.runCatching { p.apply { setDataSource(file.path); prepare() } }.onFailure { p.release() }.getOrNull() } }
  var playing by remember { mutableStateOf(false) }
  var position by remember { mutableIntStateOf(0) }
  var speed by remember { mutableFloatStateOf(1f) }

  // Keyed on the player, so a player is released when the file changes and a new one replaces it,
  // and also when the composable leaves composition; a null player has nothing to release.
  DisposableEffect(mp) { onDispose { mp?.release() } }
  // Polls the playback position while playing.
  LaunchedEffect(playing) {
    while (playing && mp != null) {
      position = mp.currentPosition
      // If the player stops without the play button, for example at the end of the track, clearing
      // the flag ends this loop and turns the button back to Play.
      if (!mp.isPlaying) playing = false
      delay(250)
    }
  }
  // The effects above are registered before this early return, so they stay in place even when
  // only the EmptyState is shown.
  if (mp == null) { EmptyState(title = "This recording couldn't be played", body = "It may be damaged or in a format this phone doesn't support."); return }
  // Set again on every recomposition, replacing the previous listener; at the end it sends the
  // slider back to the start.
  mp.setOnCompletionListener { playing = false; position = 0 }
  // Floored at 1 so the slider fraction never divides by zero or goes negative when the player
  // reports no duration.
  val duration = mp.duration.coerceAtLeast(1)

  Column(
    Modifier.fillMaxSize().padding(Space.S4),
    verticalArrangement = Arrangement.spacedBy(Space.S5),
  ) {
    Column(
      Modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(c.harbourSoft).padding(Space.S5),
      horizontalAlignment = Alignment.CenterHorizontally,
      verticalArrangement = Arrangement.spacedBy(Space.S4),
    ) {
      Cairn(Modifier.size(width = 120.dp, height = 90.dp))
      Text(title, color = c.ink, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleLarge)

      // The slider works on a fraction from 0 to 1: with a 90000 ms track, dragging to 0.5 seeks
      // to 45000 ms and shows 0:45.
      Slider(
        value = position.toFloat() / duration,
        onValueChange = { mp.seekTo((it * duration).toInt()); position = (it * duration).toInt() },
        colors = SliderDefaults.colors(thumbColor = c.primary, activeTrackColor = c.primary, inactiveTrackColor = c.surfaceRaised),
      )
      Row(Modifier.fillMaxWidth()) {
        Text(fmt(position), Modifier.weight(1f), color = c.inkMuted, style = MaterialTheme.typography.bodySmall)
        Text(fmt(duration), color = c.inkMuted, style = MaterialTheme.typography.bodySmall)
      }

      Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Space.S5)) {
        // Starts from the player's live position rather than the polled state, and clamps at zero,
        // so from 4000 ms it goes to 0.
        IconButton(onClick = { val to = (mp.currentPosition - 10_000).coerceAtLeast(0); mp.seekTo(to); position = to }) {
          Icon(Icons.Rounded.Replay10, contentDescription = "Back 10 seconds", tint = c.ink)
        }
        Box(
          Modifier.size(72.dp).clip(CircleShape).background(c.primary)
            .clickable { if (playing) { mp.pause(); playing = false } else { mp.start(); playing = true } },
          contentAlignment = Alignment.Center,
        ) {
          Icon(if (playing) Icons.Rounded.Pause else Icons.Rounded.PlayArrow,
            contentDescription = if (playing) "Pause" else "Play", Modifier.size(36.dp), tint = c.onPrimary)
        }
        // Clamped to the floored duration, so at 85000 ms of a 90000 ms track it goes to 90000.
        IconButton(onClick = { val to = (mp.currentPosition + 10_000).coerceAtMost(duration); mp.seekTo(to); position = to }) {
          Icon(Icons.Rounded.Forward10, contentDescription = "Forward 10 seconds", tint = c.ink)
        }
      }

      // The cycle is 1 → 1.25 → 1.5 → 2 → 0.75 → 1, since anything below 1 goes back to 1. Only 1
      // gets the short label; the others show as "1.25×", "2.0×" and so on.
      PadsChip(
        label = "Speed " + if (speed == 1f) "1×" else "$speed×",
        onClick = {
          speed = if (speed < 1f) 1f else if (speed == 1f) 1.25f else if (speed == 1.25f) 1.5f else if (speed == 1.5f) 2f else 0.75f
          runCatching {
            // Any failure while changing speed is swallowed, and the label keeps the new value.
            // Below API 23 only the label changes.
            val wasPlaying = mp.isPlaying
            // On this player, setting playbackParams with a non-zero speed starts playback, so a
            // paused player is paused again right after.
            if (android.os.Build.VERSION.SDK_INT >= 23) mp.playbackParams = mp.playbackParams.setSpeed(speed)
            if (!wasPlaying) mp.pause()  // stay paused if playback was paused before
          }
        },
      )
    }
    Text("Plays from this phone. Nothing is streamed.", color = c.inkMuted, style = MaterialTheme.typography.bodySmall)
    Box(Modifier.height(Space.S2))
  }
}

/**
 * Converts milliseconds to minutes and zero-padded seconds, without an hours field: 125000 gives
 * "2:05" and 3725000 gives "62:05".
 */
private fun fmt(ms: Int): String {
  val s = ms / 1000
  return "%d:%02d".format(s / 60, s % 60)
}
