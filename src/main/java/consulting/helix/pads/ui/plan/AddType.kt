package consulting.helix.pads.ui.plan

/**
 * Visible only within this module; the two kinds of item are TASK and WEIGHT.
 */
internal enum class AddType { TASK, WEIGHT }
