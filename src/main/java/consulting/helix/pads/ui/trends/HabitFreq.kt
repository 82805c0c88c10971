/*
 * A habit's name with its done count out of a total.
 */
package consulting.helix.pads.ui.trends

data class HabitFreq(val name: String, val done: Int, val of: Int)
