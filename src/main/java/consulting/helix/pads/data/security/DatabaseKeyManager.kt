package consulting.helix.pads.data.security

import android.content.Context
import java.io.File
import java.security.SecureRandom

/** Owns the database passphrase: sealed by a Keystore key, on disk in `noBackupFilesDir`. */
class DatabaseKeyManager(private val context: Context) {

    private val file: File get() = File(context.noBackupFilesDir, "db.key.sealed")

    /** Returns (creating on first use) the 256-bit database passphrase, hex-encoded as ASCII. */
    fun passphrase(): ByteArray {
        // The first call creates and seals the passphrase; every later call unseals the same
        // bytes, so it stays stable across runs.
        val bytes = if (file.exists()) {
            KeystoreCipher.open(ALIAS, file.readBytes())
        } else {
            // 32 random bytes, which hex encoding turns into a 64-character passphrase.
            ByteArray(32).also {
                SecureRandom().nextBytes(it)
                file.writeBytes(KeystoreCipher.seal(ALIAS, it))
            }
        }
        // Hex keeps every byte of the secret as a printable ASCII character.
        return bytes.joinToString("") { "%02x".format(it) }.toByteArray(Charsets.US_ASCII)
    }

    /** Removes the sealed passphrase and its Keystore key. Irreversible. */
    fun destroy() {
        file.delete()
        KeystoreCipher.deleteKey(ALIAS)
    }

    private companion object {
        const val ALIAS = "pads_db_key_v1"
    }
}
