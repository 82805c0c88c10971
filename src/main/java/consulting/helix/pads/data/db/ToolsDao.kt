package consulting.helix.pads.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Words + Anchors + What Matters + Money Picture + Season Review — one DAO for
 * the small private tools.
 */
@Dao
interface ToolsDao {
    // ─── Words ───────────────────────────────────────────
    @Query("SELECT * FROM words_to_keep ORDER BY createdAt DESC")
    fun observeWords(): Flow<List<WordsEntity>>

    @Insert
    suspend fun insertWords(entity: WordsEntity): Long

    @Update
    suspend fun updateWords(entity: WordsEntity)

    @Delete
    suspend fun deleteWords(entity: WordsEntity)

    // ─── Anchors ─────────────────────────────────────────
    @Query("SELECT * FROM anchors ORDER BY createdAt DESC")
    fun observeAnchors(): Flow<List<AnchorEntity>>

    @Insert
    suspend fun insertAnchor(entity: AnchorEntity): Long

    @Update
    suspend fun updateAnchor(entity: AnchorEntity)

    @Delete
    suspend fun deleteAnchor(entity: AnchorEntity)

    /**
     * Total number of anchor rows; 0 when the table is empty.
     */
    @Query("SELECT COUNT(*) FROM anchors")
    suspend fun countAnchors(): Int

    // ─── What Matters (singleton row, id = 0) ───────────
    @Query("SELECT * FROM what_matters WHERE id = 0")
    fun observeWhatMatters(): Flow<WhatMattersEntity?>

    /**
     * Saving again overwrites the existing row; observeWhatMatters emits null until a row with id
     * 0 exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertWhatMatters(entity: WhatMattersEntity)

    // ─── Money Picture (one row per month, keyed by monthKey) ─
    @Query("SELECT * FROM money_pictures ORDER BY monthKey DESC")
    fun observeMoney(): Flow<List<MoneyPictureEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertMoney(entity: MoneyPictureEntity)

    /**
     * Removes a month by its key alone; does nothing when no row has that key.
     */
    @Query("DELETE FROM money_pictures WHERE monthKey = :monthKey")
    suspend fun deleteMoneyByKey(monthKey: String)

    @Delete
    suspend fun deleteMoney(entity: MoneyPictureEntity)

    // ─── Season Review ───────────────────────────────────
    @Query("SELECT * FROM season_reviews ORDER BY createdAt DESC")
    fun observeReviews(): Flow<List<SeasonReviewEntity>>

    /**
     * Null when no review has this id.
     */
    @Query("SELECT * FROM season_reviews WHERE id = :id")
    suspend fun getReview(id: Long): SeasonReviewEntity?

    @Insert
    suspend fun insertReview(entity: SeasonReviewEntity): Long

    @Update
    suspend fun updateReview(entity: SeasonReviewEntity)

    @Delete
    suspend fun deleteReview(entity: SeasonReviewEntity)
}
