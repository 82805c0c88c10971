package consulting.helix.pads.ui.people

/**
 * Private, so only this file can use these steps.
 */
private enum class Step { MESSAGE, WRITE, CONTACT, APP, PREVIEW, OPENED, NOT_INSTALLED }
