/*
 * Two resource kinds, PDF and audio, carrying no extra data.
 */
package consulting.helix.pads.domain

enum class ResourceKind { PDF, AUDIO }
