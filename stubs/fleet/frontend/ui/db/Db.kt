// Stand-in for the host editor's UI state bound to the database: cells over entity values and per-entity durable state.
package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DbEngine
import com.jetbrains.rhizomedb.Entity
import noria.NoriaContext
import noria.StateCell
import java.util.concurrent.ConcurrentHashMap

/** A cell that reads [read] from the database and writes through [write] in a change. */
fun <T> NoriaContext.dbCell(read: () -> T, write: (T) -> Unit): StateCell<T> =
  StateCell({ read() }, { v -> DbEngine.changeBlocking { write(v) } })

@JvmName("dbCellWithChange")
fun <T> NoriaContext.dbCell(read: () -> T, write: (ChangeScope, T) -> Unit): StateCell<T> =
  StateCell({ read() }, { v -> DbEngine.changeBlocking { write(this, v) } })

/** UI state kept per entity and name for as long as the host runs (here: in memory). */
private val durableStates = ConcurrentHashMap<Pair<Int, String>, StateCell<*>>()

@Suppress("UNCHECKED_CAST")
fun <T> NoriaContext.durableState(entity: Entity, nameSpace: String, init: () -> T): StateCell<T> =
  durableStates.getOrPut(entity.eid to nameSpace) { StateCell(init()) } as StateCell<T>

@JvmName("durableStateOf")
fun <T> durableState(context: NoriaContext, entity: Entity, nameSpace: String, init: () -> T): StateCell<T> =
  context.durableState(entity, nameSpace, init)

/** State made by [durable] with the value [init] gives; [key] names the place. */
fun <T> NoriaContext.stateWithDurableInit(key: Any, init: () -> T, durable: NoriaContext.(T) -> StateCell<T>): StateCell<T> =
  durable(init())
