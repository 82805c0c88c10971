/*
 * Replaces any visible snackbar with msg instead of queuing behind it.
 */
package consulting.helix.pads.ui

import androidx.compose.material3.SnackbarHostState

suspend fun showSnackbarMessage(snackbar: SnackbarHostState, msg: String) {
    snackbar.currentSnackbarData?.dismiss()
    snackbar.showSnackbar(msg)
}
