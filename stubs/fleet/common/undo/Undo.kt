// Stand-in for the host editor's undo registry: what to run when a recorded operation is undone or redone.
package fleet.common.undo

import andel.undo.UndoOperationType
import com.jetbrains.rhizomedb.ChangeScope
import fleet.kernel.plugins.ContributionScope
import kotlinx.serialization.KSerializer
import java.util.concurrent.ConcurrentHashMap

// Turns recorded data back into changes.
interface UndoOperation<T> {
  fun undo(data: T): (ChangeScope) -> Unit

  fun redo(data: T): (ChangeScope) -> Unit
}

object UndoOperations {
  private val operations = ConcurrentHashMap<String, Pair<UndoOperation<*>, KSerializer<*>>>()

  fun <T> register(type: UndoOperationType<T>, operation: UndoOperation<T>, serializer: KSerializer<T>) {
    operations[type.id] = operation to serializer
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> find(type: UndoOperationType<T>): UndoOperation<T>? = operations[type.id]?.first as UndoOperation<T>?
}

fun <T> ContributionScope.registerUndoOperation(type: UndoOperationType<T>, operation: UndoOperation<T>, serializer: KSerializer<T>) {
  UndoOperations.register(type, operation, serializer)
}
