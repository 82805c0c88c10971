/*
 * Defines three plan tabs, each carrying the label text shown for it.
 */
package consulting.helix.pads.ui.plan

enum class PlanTab(val label: String) { TASKS("Tasks"), WEIGHTS("On my mind"), UPCOMING("Upcoming") }
