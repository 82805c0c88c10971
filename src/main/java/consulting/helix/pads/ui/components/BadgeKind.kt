/*
 * Defines the two badge kinds, PRIVATE and ON_DEVICE, as an enum.
 */
package consulting.helix.pads.ui.components

enum class BadgeKind { PRIVATE, ON_DEVICE }
