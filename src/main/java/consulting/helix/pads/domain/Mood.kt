/*
 * Four moods with labels; from gives null for unmatched names.
 */
package consulting.helix.pads.domain

enum class Mood(val label: String) {
    GREAT("Great"),
    OK("OK"),
    FLAT("Flat"),
    BAD("Bad");

    companion object {
        fun from(name: String?): Mood? = entries.firstOrNull { it.name == name }
    }
}
