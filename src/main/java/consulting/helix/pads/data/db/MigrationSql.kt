/*
 * Builds the ordered SQL statements for the version 1 to 2 schema change, which PadsDatabase's
 * MIGRATION_1_2 passes to execSQL one by one in list order. The list is computed once, when the
 * object is first used. It first rewrites stored category strings, then adds two columns, then
 * creates eight tables and one index.
 */
package consulting.helix.pads.data.db

/**
 * The schema v2 migration: area renames, the new tables, and the added columns.
 */
object MigrationSql {

    /**
     * The order of the add calls is the order in which the statements run.
     */
    val V1_TO_V2: List<String> = buildList {
        // The five areas renamed. Only `category` changes.
        val areaRenames = listOf(
            "MORAL" to "CHARACTER",
            "FAMILY" to "HOME",
            "FINANCIAL" to "LIVELIHOOD",
            "HEALTH" to "WELLBEING",
            "CARE" to "COMMUNITY",
        )
        // Three tables times five pairs gives fifteen UPDATE statements. The resources table is
        // left out because its categories use different labels.
        for (table in listOf("goals", "habits", "reflections")) {
            for ((old, new) in areaRenames) {
                // For example, a goals row with 'MORAL' becomes 'CHARACTER'. No new name matches
                // any old name, so a row is never renamed twice, and the order of the pairs does
                // not change the result.
                add("UPDATE `$table` SET `category` = '$new' WHERE `category` = '$old'")
            }
        }
        // Only the old resource category label is renamed.
        add("UPDATE `resources` SET `category` = 'Life in View' WHERE `category` = 'Five-Point Reset'")

        // Additive columns on existing tables, with NOT NULL defaults so v1 rows are valid.
        add("ALTER TABLE `goals` ADD COLUMN `horizon` TEXT NOT NULL DEFAULT ''")
        add("ALTER TABLE `habits` ADD COLUMN `cue` TEXT NOT NULL DEFAULT ''")

        // The new tables.
        add("CREATE TABLE IF NOT EXISTS `area_notes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `area` TEXT NOT NULL, `text` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
        // The index name follows Room's index_<table>_<column> naming for an index on area.
        add("CREATE INDEX IF NOT EXISTS `index_area_notes_area` ON `area_notes` (`area`)")
        // Because area is the primary key, each area has at most one plan, and a second row for
        // the same area conflicts.
        add("CREATE TABLE IF NOT EXISTS `steadying_plans` (`area` TEXT NOT NULL, `notice` TEXT NOT NULL, `action` TEXT NOT NULL, `talkTo` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`area`))")
        add("CREATE TABLE IF NOT EXISTS `anchors` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text` TEXT NOT NULL, `position` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL)")
        add("CREATE TABLE IF NOT EXISTS `what_matters` (`id` INTEGER NOT NULL, `statement` TEXT NOT NULL, `valueWords` TEXT NOT NULL, `roles` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        add("CREATE TABLE IF NOT EXISTS `words_to_keep` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text` TEXT NOT NULL, `source` TEXT NOT NULL, `area` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
        // Because monthKey is the key, each month has one row, and the amounts are stored as TEXT.
        add("CREATE TABLE IF NOT EXISTS `money_pictures` (`monthKey` TEXT NOT NULL, `comingIn` TEXT NOT NULL, `goingOut` TEXT NOT NULL, `owed` TEXT NOT NULL, `savingFor` TEXT NOT NULL, `nextStep` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`monthKey`))")
        add("CREATE TABLE IF NOT EXISTS `season_reviews` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `label` TEXT NOT NULL, `wentWell` TEXT NOT NULL, `learned` TEXT NOT NULL, `carryForward` TEXT NOT NULL, `setDown` TEXT NOT NULL, `areaLines` TEXT NOT NULL, `createdAt` INTEGER NOT NULL)")
        // In the new tables, only contactId and sharedAt may be NULL.
        add("CREATE TABLE IF NOT EXISTS `catch_ups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contactId` INTEGER, `contactName` TEXT NOT NULL, `goingWell` TEXT NOT NULL, `onMyMind` TEXT NOT NULL, `talkAbout` TEXT NOT NULL, `tryNext` TEXT NOT NULL, `goals` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `sharedAt` INTEGER)")
    }
}
