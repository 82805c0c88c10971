package consulting.helix.pads.data.security

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * AES-256-GCM helper backed by an AndroidKeyStore key. Shared by [DatabaseKeyManager]
 * (which seals the database passphrase) and [FileVault] (which seals file streams).
 *
 * A 12-byte IV is generated per encryption and must be prepended to any persisted ciphertext.
 */
object KeystoreCipher {

    private const val PROVIDER = "AndroidKeyStore"
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    const val IV_LENGTH = 12
    const val TAG_BITS = 128

    /** Returns the AndroidKeyStore key for [alias], creating it if it does not yet exist. */
    fun key(alias: String): SecretKey {
        // AndroidKeyStore must be loaded before it can be queried, and it takes no stream or
        // password.
        val ks = KeyStore.getInstance(PROVIDER).apply { load(null) }
        (ks.getKey(alias, null) as? SecretKey)?.let { return it }
        val gen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, PROVIDER)
        // Because randomized encryption is required, encryption cannot use a caller-supplied IV.
        // The cipher generates one, and only decryption takes a stored IV.
        gen.init(
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .setRandomizedEncryptionRequired(true)
                .build(),
        )
        return gen.generateKey()
    }

    /** Deletes the key for [alias]; anything sealed under it becomes permanently unreadable. */
    fun deleteKey(alias: String) {
        val ks = KeyStore.getInstance(PROVIDER).apply { load(null) }
        // The alias check means repeated calls, or calls for an alias that never existed, do
        // nothing.
        if (ks.containsAlias(alias)) ks.deleteEntry(alias)
    }

    /** A Cipher initialised for encryption with a freshly generated IV. */
    fun encryptor(alias: String): Cipher =
        Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, key(alias)) }

    /** A Cipher initialised for decryption with the supplied [iv]. */
    fun decryptor(alias: String, iv: ByteArray): Cipher =
        Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.DECRYPT_MODE, key(alias), GCMParameterSpec(TAG_BITS, iv)) }

    /** Seals [plain], prepending the 12-byte IV: `[IV][ciphertext+tag]`. */
    fun seal(alias: String, plain: ByteArray): ByteArray {
        val c = encryptor(alias)
        // For example, the 32-byte passphrase seals to 12 + 32 + 16 = 60 bytes.
        return c.iv + c.doFinal(plain)
    }

    /** Inverse of [seal], splitting off the leading 12-byte IV. */
    fun open(alias: String, sealed: ByteArray): ByteArray {
        // Input shorter than 12 bytes makes copyOfRange throw IndexOutOfBoundsException.
        val iv = sealed.copyOfRange(0, IV_LENGTH)
        // Tag verification happens here, so a wrong key or altered bytes throw
        // AEADBadTagException.
        return decryptor(alias, iv).doFinal(sealed, IV_LENGTH, sealed.size - IV_LENGTH)
    }
}
