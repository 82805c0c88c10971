/*
 * Stores the data for the Alignment, Words, Money and Seasons Reviews tools, and each section
 * exposes an observed Flow from the tools DAO alongside suspend save and delete calls. Text is
 * trimmed before it is written, and several saves quietly skip blank input instead of failing.
 * Words and review saves choose between insert and update depending on whether an existing entity
 * is passed in, while Money is keyed by month and upserted. Only addAnchor runs inside a database
 * transaction, so its count check and insert act as one step.
 */
package consulting.helix.pads.data

import androidx.room.withTransaction
import consulting.helix.pads.data.db.AnchorEntity
import consulting.helix.pads.data.db.MoneyPictureEntity
import consulting.helix.pads.data.db.PadsDatabase
import consulting.helix.pads.data.db.SeasonReviewEntity
import consulting.helix.pads.data.db.WhatMattersEntity
import consulting.helix.pads.data.db.WordsEntity
import consulting.helix.pads.domain.CatchUp
import consulting.helix.pads.domain.LifeArea
import consulting.helix.pads.domain.SeasonReview
import consulting.helix.pads.domain.ToolLimits
import kotlinx.coroutines.flow.Flow

/**
 * Data layer for the tools: Alignment (anchors + What Matters), the notebooks
 * (Words, Money) and Seasons Reviews.
 */
class ToolsRepository(private val db: PadsDatabase) {

    // ┌──────────────────────────────────────────────────────────────┐
    // │ ALIGNMENT                                                      │
    // └──────────────────────────────────────────────────────────────┘

    val anchors: Flow<List<AnchorEntity>> = db.tools().observeAnchors()

    /**
     * The element type is nullable, so collectors must handle the case where no entity is present.
     */
    val whatMatters: Flow<WhatMattersEntity?> = db.tools().observeWhatMatters()

    /** Add an anchor — refused once four exist, returns whether it landed. */
    suspend fun addAnchor(text: String): Boolean = db.withTransaction {
        // The count is read in the same transaction as the insert, so the limit check and the
        // write cannot be split. The count also becomes the new anchor's position: with two
        // anchors stored, the third gets position 2.
        val count = db.tools().countAnchors()
        // Blank text, or a count already at ToolLimits.ANCHORS, returns false without writing
        // anything.
        if (text.isBlank() || count >= ToolLimits.ANCHORS) return@withTransaction false
        db.tools().insertAnchor(
            AnchorEntity(text = text.trim(), position = count, createdAt = now()),
        )
        true
    }

    suspend fun updateAnchor(anchor: AnchorEntity, text: String) {
        // Blank edits are ignored rather than clearing the anchor. Only the text changes, so id
        // and position are carried over by copy.
        if (text.isBlank()) return
        db.tools().updateAnchor(anchor.copy(text = text.trim()))
    }

    suspend fun deleteAnchor(anchor: AnchorEntity) = db.tools().deleteAnchor(anchor)

    /** Saves the "What matters" statement, up to four values, and the roles. */
    suspend fun saveWhatMatters(statement: String, values: List<String>, roles: List<String>) {
        // Values beyond the first ToolLimits.VALUES are dropped before joining, while roles are
        // joined in full. Only the statement is trimmed here, and the lists go to
        // CatchUp.joinLines as given.
        db.tools().upsertWhatMatters(
            WhatMattersEntity(
                statement = statement.trim(),
                valueWords = CatchUp.joinLines(values.take(ToolLimits.VALUES)),
                roles = CatchUp.joinLines(roles),
                updatedAt = now(),
            ),
        )
    }

    // ┌──────────────────────────────────────────────────────────────┐
    // │ WORDS                                                          │
    // └──────────────────────────────────────────────────────────────┘

    val words: Flow<List<WordsEntity>> = db.tools().observeWords()

    suspend fun saveWords(existing: WordsEntity?, text: String, source: String, area: LifeArea?) {
        if (text.isBlank()) return
        // A null area is stored as an empty string, not as null.
        val areaName = area?.name.orEmpty()
        // existing decides between insert and update. On update, copy keeps the entity's id and
        // createdAt.
        if (existing == null) {
            db.tools().insertWords(
                WordsEntity(
                    text = text.trim(),
                    source = source.trim(),
                    area = areaName,
                    createdAt = now(),
                ),
            )
        } else {
            db.tools().updateWords(
                existing.copy(text = text.trim(), source = source.trim(), area = areaName),
            )
        }
    }

    suspend fun deleteWords(words: WordsEntity) = db.tools().deleteWords(words)

    // ┌──────────────────────────────────────────────────────────────┐
    // │ MONEY                                                          │
    // └──────────────────────────────────────────────────────────────┘

    val money: Flow<List<MoneyPictureEntity>> = db.tools().observeMoney()

    /** One picture per month — saving an all-blank picture clears it instead. */
    suspend fun saveMoney(
        monthKey: String,
        comingIn: String,
        goingOut: String,
        owed: String,
        savingFor: String,
        nextStep: String,
    ) {
        // Blank includes whitespace-only, so five fields of spaces count as all blank and delete
        // that month's row instead of storing an empty picture.
        if (listOf(comingIn, goingOut, owed, savingFor, nextStep).all { it.isBlank() }) {
            db.tools().deleteMoneyByKey(monthKey)
            return
        }
        // Each field is trimmed, while monthKey is passed unchanged, the same key the delete
        // branch above uses.
        db.tools().upsertMoney(
            MoneyPictureEntity(
                monthKey = monthKey,
                comingIn = comingIn.trim(),
                goingOut = goingOut.trim(),
                owed = owed.trim(),
                savingFor = savingFor.trim(),
                nextStep = nextStep.trim(),
                updatedAt = now(),
            ),
        )
    }

    suspend fun deleteMoney(entry: MoneyPictureEntity) = db.tools().deleteMoney(entry)

    // ┌──────────────────────────────────────────────────────────────┐
    // │ SEASONS REVIEWS                                                │
    // └──────────────────────────────────────────────────────────────┘

    val reviews: Flow<List<SeasonReviewEntity>> = db.tools().observeReviews()

    suspend fun getReview(id: Long): SeasonReviewEntity? = db.tools().getReview(id)

    /** Insert a new review (returns its id) or update the existing one in place. */
    suspend fun saveReview(
        existing: SeasonReviewEntity?,
        title: String,
        wentWell: String,
        learned: String,
        carryForward: String,
        setDown: String,
        areaLines: Map<LifeArea, String>,
    ): Long {
        // The area lines are encoded once, and both branches use the result.
        val encoded = SeasonReview.encodeAreas(areaLines)
        // Insert returns the new id, and the update branch returns existing.id, so the caller gets
        // the review's id in either case.
        return if (existing == null) {
            db.tools().insertReview(
                SeasonReviewEntity(
                    label = title,
                    wentWell = wentWell.trim(),
                    learned = learned.trim(),
                    carryForward = carryForward.trim(),
                    setDown = setDown.trim(),
                    areaLines = encoded,
                    createdAt = now(),
                ),
            )
        } else {
            // copy keeps id, createdAt and label from existing, so title only takes effect when a
            // new review is created.
            db.tools().updateReview(
                existing.copy(
                    wentWell = wentWell.trim(),
                    learned = learned.trim(),
                    carryForward = carryForward.trim(),
                    setDown = setDown.trim(),
                    areaLines = encoded,
                ),
            )
            existing.id
        }
    }

    suspend fun deleteReview(review: SeasonReviewEntity) = db.tools().deleteReview(review)
}
