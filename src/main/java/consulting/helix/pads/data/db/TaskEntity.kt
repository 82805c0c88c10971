package consulting.helix.pads.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Work Zone — Three Things and the rest of the task list, kept in one table.
 * The [state] column tells which view a task belongs to.
 */
@Entity(tableName = "tasks")
data class TaskEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val details: String = "",
    val tag: String = "",
    val state: String,                 // a TaskState name, e.g. INBOX / DONE
    val dueDay: String? = null,        // the day it's due, if any
    val threeDay: String? = null,      // the day a Three slot belongs to
    val threeOrder: Int = 0,           // slot order within a day
    val createdAt: Long,
    val updatedAt: Long,
    val completedAt: Long? = null,
)
