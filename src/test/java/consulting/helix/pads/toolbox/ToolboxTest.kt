/*
 * Runs the Toolbox on the real screens. Guides are filtered by category chip and expanded. Picked
 * PDFs and recordings are imported, viewed or played, listed under "My files" and removed, while
 * text files and oversized files are refused. PickedFiles is a test content provider that answers
 * the picker's Uri with a display name and a type taken from the file extension. The bytes
 * themselves come from a supplier registered on the shadow content resolver. The checks read the
 * stored resources through container.toolbox and the files under the vault and cache directories.
 */
package consulting.helix.pads.toolbox

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import consulting.helix.pads.domain.Guides
import java.io.File
import kotlinx.coroutines.flow.first
import consulting.helix.pads.AppTest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The provider behind a picked file: its name, and its type read from the name. */
class PickedFiles : ContentProvider() {
    override fun onCreate() = true
    /**
     * Only the text after the last dot counts, so "minutes.v2.pdf" gives "pdf". Any other
     * extension, such as "txt", is reported as text/plain.
     */
    override fun getType(uri: Uri): String = when (uri.lastPathSegment!!.substringAfterLast('.')) {
        "pdf" -> "application/pdf"
        "m4a" -> "audio/mp4"
        else -> "text/plain"
    }
    /**
     * The projection and filters are ignored, and every query returns one row whose DISPLAY_NAME
     * is the Uri's last path segment.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    /**
     * The write operations change nothing, since the tests only read picked files.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

/** Toolbox on the real screens. A tall screen keeps every row composed. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2400dp")
class ToolboxTest : AppTest(effectContext = Dispatchers.Main) {
    /**
     * This must match the authority the provider is registered under in init and the one used to
     * build Uris in pick.
     */
    private val authority = "consulting.helix.pads.test.picked"
    private val import = "Add a PDF or recording from this phone"
    /**
     * This is a minimal PDF whose page tree holds two page objects with /Count 2, which is why the
     * viewer is expected to show "2 pages".
     */
    private val pdf = ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n" +
        "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n" +
        "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n" +
        "trailer << /Root 1 0 R >>\n%%EOF\n").toByteArray()

    private fun resources() = runBlocking { container.toolbox.resources.first() }
    /**
     * orEmpty gives an empty list when the vault directory does not exist yet.
     */
    private fun vaultFiles() = File(app.noBackupFilesDir, "vault").list().orEmpty().toList()
    private fun until(check: () -> Boolean) = rule.waitUntil(15_000, check)
    private fun openToolbox() { clickable("Toolbox").performClick(); rule.waitForIdle() }
    private fun chip(s: String) { rule.onNode(hasText(s) and isSelectable()).performScrollTo().performClick(); rule.waitForIdle() }

    /**
     * The provider is registered when the test instance is constructed, before any test picks a
     * file.
     */
    init { Robolectric.setupContentProvider(PickedFiles::class.java, authority) }

    /** Taps the import row and answers the document picker with [name]. */
    private fun pick(name: String, bytes: ByteArray) {
        // The stream supplier makes opening this Uri return the given bytes, while the name and
        // type come from PickedFiles.
        val uri = Uri.parse("content://$authority/$name")
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { bytes.inputStream() }
        click(import)
        val activity = shadowOf(rule.activity)
        // The picker launch is captured rather than run, and the test checks that it asks to open
        // a document restricted to PDF and any audio type.
        val request = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        assertArrayEquals(arrayOf("application/pdf", "audio/*"), request.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        // The result is fed back as RESULT_OK with the Uri, the same way a picked document comes
        // back to the activity.
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        rule.waitForIdle()
    }

    @Test
    fun guidesAreFilteredByCategoryAndRead() {
        // !! fails the test if the guide id is unknown.
        val guide = Guides.byId("money-calm-look")!!
        openToolbox()
        text("Name it, then slow it").assertExists()
        chip("Money basics")
        text(guide.title).assertExists()
        // Once the "Money basics" chip is selected, a guide from another category is no longer
        // composed at all.
        rule.onAllNodes(hasText("Name it, then slow it")).fetchSemanticsNodes().let { assertEquals(0, it.size) }
        click(guide.title)
        text("The short version").assertExists()
        text(guide.summary).assertExists()
        // Only the summary shows at first. Read more reveals the longer text, and its own button
        // is then gone.
        rule.onAllNodes(hasText(guide.more.first())).fetchSemanticsNodes().let { assertEquals(0, it.size) }
        click("Read more")
        text(guide.more.first()).assertExists()
        rule.onAllNodes(hasText("Read more")).fetchSemanticsNodes().let { assertEquals(0, it.size) }
    }

    @Test
    fun pdfAndRecordingAreImportedOpenedListedAndRemoved() {
        openToolbox()
        pick("minutes.v2.pdf", pdf)
        waitFor("2 pages")
        until { rule.onAllNodes(hasContentDescription("PDF page 1")).fetchSemanticsNodes().isNotEmpty() }
        val doc = resources().single()
        // Only the last extension is stripped from the display name, so the title is "minutes.v2".
        assertEquals("minutes.v2", doc.title)
        assertEquals("My files", doc.category)
        // The vault holds ciphertext; the decrypted copy goes when the viewer closes.
        assertFalse(String(File(app.noBackupFilesDir, "vault/${doc.fileName}").readBytes(), Charsets.ISO_8859_1).contains("/Type /Page"))
        clickDesc("Back")
        // Closing the viewer leaves no decrypted copy in the cache "open" directory.
        assertEquals(emptyList<String>(), File(app.cacheDir, "open").list().orEmpty().toList())

        pick("voice-note.m4a", ByteArray(2048) { it.toByte() })
        waitFor("3:00")
        clickDesc("Play")
        rule.onNodeWithContentDescription("Pause").assertExists()
        clickDesc("Forward 10 seconds")
        text("0:10").assertExists()
        // Going forward 10 seconds and then back 10 seconds returns to 0:00.
        clickDesc("Back 10 seconds")
        text("0:00").assertExists()
        // Each tap on the speed button moves it one step, from 1× to 1.25×.
        click("Speed 1×")
        text("Speed 1.25×").assertExists()
        clickDesc("Pause")
        rule.onNodeWithContentDescription("Play").assertExists()
        clickDesc("Back")

        // Both under "My files", and no guides there.
        chip("My files")
        text("minutes.v2").assertExists()
        text("voice-note").assertExists()
        rule.onAllNodes(hasText("Name it, then slow it")).fetchSemanticsNodes().let { assertEquals(0, it.size) }

        click("minutes.v2")
        waitFor("2 pages")
        clickDesc("Remove this file")
        click("Remove")
        // Removal is asynchronous, so the test polls until only the recording is left.
        until { resources().size == 1 }
        waitFor(import)
        assertEquals("voice-note", resources().single().title)
        // The vault holds exactly the remaining resource's file, so removing the PDF also deleted
        // its encrypted copy.
        assertEquals(listOf(resources().single().fileName), vaultFiles())
        assertTrue(File(app.cacheDir, "open").list().orEmpty().isEmpty())
    }

    @Test
    fun textAndTooLargeFilesAreRefused() {
        openToolbox()
        // A .txt file is refused for its type, with nothing stored.
        pick("notes.txt", "hello".toByteArray())
        waitFor("PADS can keep PDF and audio files.")
        // 25,000,001 bytes is one byte over the 25,000,000 that the "limit 25 MB" message implies.
        pick("big.pdf", ByteArray(25_000_001))
        waitFor("This file is too large for PADS (limit 25 MB).")
        assertEquals(0, resources().size)
        assertEquals(emptyList<String>(), vaultFiles())
    }
}
