package consulting.helix.pads.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The user's own "what actually matters to me". */
@Entity(tableName = "what_matters")
data class WhatMattersEntity(
    @PrimaryKey val id: Int = 0,
    val statement: String,              // free-text "what actually matters"
    val valueWords: String,
    val roles: String,
    val updatedAt: Long,
)
