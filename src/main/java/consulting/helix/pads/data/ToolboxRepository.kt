/*
 * Keeps imported PDF and audio files by checking a picked file's MIME type, copying its bytes
 * through the vault and indexing the result as a ResourceEntity row. The file name that the vault
 * returns is stored on the row, and delete uses it to find the vault file, so each row's fileName
 * must match what the vault holds. Reads come from the database only, through the observed list
 * and get.
 */
package consulting.helix.pads.data

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import consulting.helix.pads.data.db.PadsDatabase
import consulting.helix.pads.data.db.ResourceEntity
import consulting.helix.pads.data.security.FileVault
import consulting.helix.pads.domain.ResourceKind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

/**
 * The PDFs & audio shelf. Picked files are stored through the [FileVault] on
 * import and indexed in the database.
 */
class ToolboxRepository(
    private val context: Context,
    private val db: PadsDatabase,
    val vault: FileVault,
) {
    val resources: Flow<List<ResourceEntity>> = db.resources().observeAll()

    suspend fun get(id: Long): ResourceEntity? = db.resources().get(id)

    /** Import a picked PDF or audio file into the vault and index it. Returns the new resource id. */
    suspend fun import(uri: Uri, category: String): Result<Long> = withContext(Dispatchers.IO) {
        // runCatching turns any exception in this block into a failed Result instead of throwing
        // it to the caller, including the unsupported-type error, a failed vault copy and a failed
        // insert; the whole block runs on the IO dispatcher.
        runCatching {
            // A null type from the resolver becomes an empty string, which matches neither branch
            // below and so is rejected.
            val mime = context.contentResolver.getType(uri).orEmpty()
            val kind = when {
                mime == "application/pdf" -> ResourceKind.PDF
                mime.startsWith("audio/") -> ResourceKind.AUDIO
                else -> error("PADS can keep PDF and audio files.")
            }
            // For example, "Budget.final.pdf" becomes "Budget.final", and a name with no dot is
            // kept whole. The title is then capped at 80 characters, and only a missing display
            // name falls back to the default for its kind.
            val name = displayName(uri)
                ?.substringBeforeLast('.')
                ?.take(80)
                ?: if (kind == ResourceKind.PDF) "Document" else "Recording"
            val (fileName, sizeBytes) = vault.importFrom(uri)
            // The insert's return value becomes the id inside the successful Result.
            db.resources().insert(
                ResourceEntity(
                    kind = kind.name,
                    title = name,
                    category = category,
                    fileName = fileName,
                    mimeType = mime,
                    sizeBytes = sizeBytes,
                    createdAt = now(),
                ),
            )
        }
    }

    suspend fun delete(resource: ResourceEntity) = withContext(Dispatchers.IO) {
        // The vault file is deleted first. If that call throws, the row is left in place and the
        // exception reaches the caller, since nothing here catches it.
        vault.delete(resource.fileName)
        db.resources().delete(resource)
    }

    /** Ask the content provider for the picked file's display name. */
    private fun displayName(uri: Uri): String? {
        val cursor = context.contentResolver.query(
            uri,
            arrayOf(OpenableColumns.DISPLAY_NAME),
            null,
            null,
            null,
        ) ?: return null
        // use closes the cursor even if reading fails. Only the first row's first column is read,
        // which is the single projected column.
        return cursor.use { if (it.moveToFirst()) it.getString(0) else null }
    }
}
