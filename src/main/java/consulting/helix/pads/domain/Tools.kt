package consulting.helix.pads.domain

/** Suggested roles offered to the user. */
val ROLE_SUGGESTIONS: List<String> = listOf(
    "Parent", "Partner", "Son or daughter", "Friend", "Colleague", "Neighbour", "Carer", "Student",
)
