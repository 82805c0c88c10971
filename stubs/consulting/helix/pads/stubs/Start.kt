/*
 * The host's part of starting PADS, run as `./build.sh start`: Robolectric plays the phone.
 * Installs the stand-ins, launches MainActivity (through PadsApp, from the manifest), lets it
 * settle, writes target/start.png and prints the texts on screen.
 */
package consulting.helix.pads.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.inspector.WindowInspector
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import consulting.helix.pads.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    init { installStubs() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        rule.waitForIdle()
        screenshot(File("target/start.png"))
        println(rule.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE))
    }
}

/** The phone's parts that the host lacks. */
fun installStubs() {
    AndroidKeyStoreStub.install()
    // Every recording plays as 3 minutes, prepared at once.
    ShadowMediaPlayer.setMediaInfoProvider { MediaInfo(180_000, 0) }
}

/** Draws every window of the app into one PNG. */
fun screenshot(file: File) {
    val views = WindowInspector.getGlobalWindowViews()
    val root = views.first()
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    for (view in views) {
        val at = IntArray(2).also(view::getLocationOnScreen)
        canvas.save()
        canvas.translate(at[0].toFloat(), at[1].toFloat())
        view.draw(canvas)
        canvas.restore()
    }
    file.parentFile?.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
