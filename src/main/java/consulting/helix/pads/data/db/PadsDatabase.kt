package consulting.helix.pads.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

/**
 * Encrypted local store. The whole database is a SQLCipher file opened with the
 * given passphrase.
 */
@Database(
    entities = [
        GoalEntity::class,
        ReflectionEntity::class,
        HabitEntity::class,
        HabitEntryEntity::class,
        CheckInEntity::class,
        TaskEntity::class,
        WeightEntity::class,
        ContactEntity::class,
        ResourceEntity::class,
        AreaNoteEntity::class,
        SteadyingPlanEntity::class,
        AnchorEntity::class,
        WhatMattersEntity::class,
        WordsEntity::class,
        MoneyPictureEntity::class,
        SeasonReviewEntity::class,
        CatchUpEntity::class,
    ],
    version = 2,
    exportSchema = false,
)
/**
 * Version 2, so an existing v1 file upgrades through MIGRATION_1_2.
 */
abstract class PadsDatabase : RoomDatabase() {
    abstract fun checkIns(): CheckInDao
    abstract fun tasks(): TaskDao
    abstract fun weights(): WeightDao
    abstract fun tools(): ToolsDao
    abstract fun life(): LifeDao
    abstract fun resources(): ResourceDao
    abstract fun contacts(): ContactDao
    abstract fun catchUps(): CatchUpDao

    companion object {
        /**
         * Changing this name opens a fresh empty file instead of migrating the existing one.
         */
        const val NAME = "pads.db"

        /**
         * Version 1 → 2: renames the stored `category` strings, adds columns, and adds
         * the new tables.
         */
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            // Statements run in the order MigrationSql lists them.
            override fun migrate(db: SupportSQLiteDatabase) {
                for (statement in MigrationSql.V1_TO_V2) {
                    db.execSQL(statement)
                }
            }
        }

        /**
         * build() does not open the file. Passphrase and migration errors show up on the first
         * database access.
         */
        fun open(context: Context, passphrase: ByteArray): PadsDatabase {
            // Must run before SupportOpenHelperFactory opens the file. Repeated calls in the same
            // process do nothing.
            System.loadLibrary("sqlcipher") // load the native SQLCipher library
            return Room.databaseBuilder(context, PadsDatabase::class.java, NAME)
                .openHelperFactory(SupportOpenHelperFactory(passphrase)) // encrypt (SQLCipher)
                .addMigrations(MIGRATION_1_2)
                // No destructive fallback: a missing migration path fails instead of
                // wiping data.
                .build()
        }
    }
}
