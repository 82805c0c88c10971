package consulting.helix.pads

import android.content.Context

import consulting.helix.pads.data.CatchUpRepository
import consulting.helix.pads.data.CheckInRepository
import consulting.helix.pads.data.LifeRepository
import consulting.helix.pads.data.PeopleRepository
import consulting.helix.pads.data.PlanRepository
import consulting.helix.pads.data.ToolboxRepository
import consulting.helix.pads.data.ToolsRepository
import consulting.helix.pads.data.db.PadsDatabase
import consulting.helix.pads.data.prefs.SettingsRepository
import consulting.helix.pads.data.security.DatabaseKeyManager
import consulting.helix.pads.data.security.FileVault

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Manual dependency container. Lives for the process; holds every repository and the
 * (lazily opened) encrypted database.
 *
 * The database is opened on first access, not when the container is created.
 */
class AppContainer(private val context: Context) {

    val settings: SettingsRepository = SettingsRepository(context)
    val vault = FileVault(context)

    private val keys = DatabaseKeyManager(context)
    /**
     * Double-checked locking: the volatile read skips the lock once opened, and the second check
     * inside synchronized stops two threads opening the database twice.
     */
    @Volatile
    private var _db: PadsDatabase? = null
    val db: PadsDatabase
        get() = _db ?: synchronized(this) {
            _db ?: PadsDatabase.open(context, keys.passphrase()).also { _db = it }
        }

    /**
     * Built on first use, so building the container never opens the database; the first use of any
     * repository opens it through db. deleteEverything drops them with the database they read.
     */
    private val repos = mutableMapOf<Class<*>, Any>()
    private inline fun <reified T : Any> repo(crossinline make: () -> T): T =
        synchronized(this) { repos.getOrPut(T::class.java) { make() } as T }
    val checkIns get() = repo { CheckInRepository(db) }
    val plan get() = repo { PlanRepository(db) }
    val life get() = repo { LifeRepository(db) }
    val tools get() = repo { ToolsRepository(db) }
    val catchUps get() = repo { CatchUpRepository(db) }
    val people get() = repo { PeopleRepository(db) }
    val toolbox get() = repo { ToolboxRepository(context, db, vault) }

    /**
     * Starts locked on every process start.
     */
    private val _locked = MutableStateFlow(true)
    val locked: StateFlow<Boolean> = _locked

    /** When the app last left the screen (elapsedRealtime); 0 when it is on screen. */
    var backgroundedAt = 0L

    fun unlock() { _locked.value = false }
    fun lock() { _locked.value = true }

    /** Deletes the database, the key, the vault files and the settings. */
    suspend fun deleteEverything() {
        // Closed and cleared under the same lock as the db getter, before the file is deleted, so
        // no open handle stays on it.
        synchronized(this) { _db?.close(); _db = null; repos.clear() }
        context.deleteDatabase(PadsDatabase.NAME)
        keys.destroy()
        vault.destroyAll()
        settings.clear()
    }
}
