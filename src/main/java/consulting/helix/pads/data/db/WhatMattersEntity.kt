package consulting.helix.pads.data.db

/** The user's own "what actually matters to me". */
data class WhatMattersEntity(
    val id: Int = 1,
    val statement: String,              // free-text "what actually matters"
    val valueWords: String,
    val roles: String,
    val updatedAt: Long,
)
