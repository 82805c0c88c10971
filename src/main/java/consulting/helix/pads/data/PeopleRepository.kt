package consulting.helix.pads.data

import consulting.helix.pads.data.db.ContactEntity
import consulting.helix.pads.data.db.PadsDatabase
import kotlinx.coroutines.flow.Flow

/**
 * Local store for the People catalog.
 */
class PeopleRepository(private val db: PadsDatabase) {

    val contacts: Flow<List<ContactEntity>> = db.contacts().observeAll()

    suspend fun get(id: Long): ContactEntity? = db.contacts().get(id)

    /** Inserts a new contact (id 0) or updates an existing one. */
    suspend fun save(contact: ContactEntity) {
        // Id 0 marks a contact that has not been stored yet. Any other id is treated as an
        // existing row and updated in place.
        if (contact.id == 0L) db.contacts().insert(contact) else db.contacts().update(contact)
    }

    suspend fun delete(contact: ContactEntity) {
        db.contacts().delete(contact)
    }
}
