/*
 * Stand-in for SQLCipher's SupportOpenHelperFactory on the host (Robolectric), where SQLCipher's
 * native library exists only as an Android binary. It hands the database to the platform SQLite
 * through androidx.sqlite's framework helper: the file is NOT encrypted here. It sits on the test
 * class path only, ahead of the real class; the app compiles against the real package.
 */
package net.zetetic.database.sqlcipher

import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory

@Suppress("unused")
class SupportOpenHelperFactory(private val password: ByteArray) :
    SupportSQLiteOpenHelper.Factory by FrameworkSQLiteOpenHelperFactory()
