/*
 * Fixed option lists for check-in tags and contact roles.
 */
package consulting.helix.pads.domain

val CHECK_IN_TAGS = listOf("Work", "Family", "Relationship", "Move", "Health", "Finances", "Other")

val CONTACT_ROLES = listOf("Friend", "Family", "Mentor", "Advocate", "Other")
