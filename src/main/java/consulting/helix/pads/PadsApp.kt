/*
 * Builds the process-wide container at startup, then runs the vault's closeAll.
 */
package consulting.helix.pads

import android.app.Application

class PadsApp : Application() {
    lateinit var container: AppContainer
        private set

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
        container.vault.closeAll()
    }
}
