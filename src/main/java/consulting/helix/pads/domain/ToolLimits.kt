package consulting.helix.pads.domain

/** Item caps for the tools. */
object ToolLimits {
    const val VALUES = 4
    const val ANCHORS = 4
    const val TRY_NEXT = 3
}
