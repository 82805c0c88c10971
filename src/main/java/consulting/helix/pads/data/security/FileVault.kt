package consulting.helix.pads.data.security

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream

/**
 * Stores files as AES-GCM ciphertext under `noBackupFilesDir/vault`. Files are decrypted to a cache
 * file only when opened.
 */
class FileVault(private val context: Context) {

    /**
     * The getter recreates the directory on every access, so writes still work if it has been
     * removed.
     */
    private val dir: File get() = File(context.noBackupFilesDir, "vault").apply { mkdirs() }
    private val cacheDir: File get() = File(context.cacheDir, "open").apply { mkdirs() }

    /**
     * Encrypts the content at [uri] into vault storage. Returns the generated stored-file name and the
     * plaintext byte size. Throws [TooLargeException] past the cap and never keeps partial ciphertext.
     */
    fun importFrom(uri: Uri): Pair<String, Long> {
        // A random name keeps stored names unrelated to the source file and avoids collisions
        // between imports.
        val storedFileName = UUID.randomUUID().toString() + ".bin"
        val target = File(dir, storedFileName)
        var total = 0L
        try {
            val cipher = KeystoreCipher.encryptor(ALIAS)
            context.contentResolver.openInputStream(uri)?.use { input ->
                target.outputStream().use { raw ->
                    raw.write(cipher.iv) // GCM IV, prepended once
                    CipherOutputStream(raw, cipher).use { out ->
                        val buffer = ByteArray(64 * 1024)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            total += read
                            // The count is checked before the chunk is written, so a file of
                            // exactly MAX_BYTES is accepted and one byte more is rejected.
                            if (total > MAX_BYTES) throw TooLargeException()
                            out.write(buffer, 0, read)
                        }
                    }
                }
            } ?: throw IllegalArgumentException("Could not open the chosen file.")
            // total counts plaintext bytes; the file on disk is longer by the IV and the GCM tag.
            return storedFileName to total
        } catch (e: Exception) {
            // Covers every failure, including the oversize and unopenable cases, so no partial
            // ciphertext is left behind.
            target.delete()
            throw e
        }
    }

    /** Decrypts [fileName] to a uniquely-named cache file, returned for the caller to open. */
    fun openToCache(fileName: String, extension: String): File {
        val source = File(dir, fileName)
        // A fresh name per call lets two opens of the same stored file coexist without overwriting
        // each other.
        val out = File(cacheDir, UUID.randomUUID().toString() + "." + extension)
        source.inputStream().use { raw ->
            val iv = ByteArray(KeystoreCipher.IV_LENGTH)
            // A file shorter than the IV is rejected before any decryption is attempted.
            if (raw.read(iv) != iv.size) throw IOException("This file looks damaged.")
            val cipher = KeystoreCipher.decryptor(ALIAS, iv)
            CipherInputStream(raw, cipher).use { input ->
                out.outputStream().use { dest -> input.copyTo(dest) }
            }
        }
        return out
    }

    /** Removes a single stored ciphertext file. */
    fun delete(fileName: String) {
        File(dir, fileName).delete()
    }

    /** Wipes the decrypted cache. Held ciphertext is untouched. */
    fun closeAll() {
        // listFiles returns null when the directory cannot be listed; the null check turns that
        // into a no-op.
        cacheDir.listFiles()?.forEach { it.delete() }
    }

    /** Removes all vault ciphertext, the cache, and the file key. Irreversible. */
    fun destroyAll() {
        closeAll()
        dir.listFiles()?.forEach { it.delete() }
        // The key is removed after the files, since without it no stored ciphertext can be read.
        KeystoreCipher.deleteKey(ALIAS)
    }

    /** Thrown when a picked file exceeds [MAX_BYTES]. */
    class TooLargeException : IOException("This file is too large for PADS (limit 25 MB).")

    companion object {
        private const val ALIAS = "pads_files_v1"
        /**
         * Decimal bytes, matching the "25 MB" in the error message.
         */
        const val MAX_BYTES = 25_000_000L
    }
}
