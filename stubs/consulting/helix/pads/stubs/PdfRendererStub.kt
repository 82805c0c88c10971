/*
 * A stand-in for the phone's native PDF renderer (Robolectric has no shadow for it), registered
 * in src/test/resources/robolectric.properties. It counts the pages in the PDF bytes (the
 * "/Type /Page" objects, not "/Pages") and renders every page blank, at US Letter size.
 */
package consulting.helix.pads.stubs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class PdfRendererStub {
    @RealObject
    private lateinit var real: PdfRenderer
    private var pages = 0

    @Implementation
    fun __constructor__(input: ParcelFileDescriptor) {
        // Read through the descriptor without closing it: the caller owns it.
        val text = String(FileInputStream(input.fileDescriptor).readBytes(), Charsets.ISO_8859_1)
        pages = Regex("/Type\\s*/Page(?!s)").findAll(text).count()
    }

    @Implementation
    fun getPageCount(): Int = pages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        if (index !in 0 until pages) throw IllegalArgumentException("Invalid page index")
        return ReflectionHelpers.callConstructor(
            PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, real),
            ClassParameter.from(Int::class.javaPrimitiveType, index),
        )
    }

    @Implementation
    fun close() {}
}

@Implements(PdfRenderer.Page::class)
class PdfPageStub {
    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) {}

    @Implementation
    fun getWidth(): Int = 612

    @Implementation
    fun getHeight(): Int = 792

    /** A blank page: the bitmap is left as it is. */
    @Implementation
    fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {}

    @Implementation
    fun close() {}
}
