package consulting.helix.pads.ui.plan

/**
 * The two kinds of item are TASK and WEIGHT.
 */
enum class AddType { TASK, WEIGHT }
