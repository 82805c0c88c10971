package consulting.helix.pads.ui.toolbox

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** A PDF opened for reading. The mutex serialises renders, since the renderer opens only one page at a time. */
class PdfDoc(file: File) {
    private val pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    // A file the renderer refuses still has its descriptor closed.
    val renderer = try { PdfRenderer(pfd) } catch (e: Exception) { pfd.close(); throw e }
    private val lock = Mutex()
    val pageCount = renderer.pageCount

    /** Page [index] rendered to a bitmap [widthPx] wide, with its height in proportion. */
    suspend fun render(index: Int, widthPx: Int): Bitmap = lock.withLock {
        withContext(Dispatchers.IO) {
            renderer.openPage(index).use { page ->
                val h = (widthPx.toFloat() * page.height / page.width).toInt().coerceAtLeast(1)
                val bmp = Bitmap.createBitmap(widthPx, h, Bitmap.Config.ARGB_8888)
                // The page is drawn over the bitmap's existing pixels, so fill it white first.
                bmp.eraseColor(android.graphics.Color.WHITE)
                page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                bmp
            }
        }
    }

    fun close() {
        // Each close is wrapped separately so the descriptor is still closed if closing the
        // renderer throws.
        runCatching { renderer.close() }
        runCatching { pfd.close() }
    }
}
