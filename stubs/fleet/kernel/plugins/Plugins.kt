// Stand-in for the host editor's plug-in kernel: plug-in keys, the contribution scope of load, the plug-in scope, workers.
package fleet.kernel.plugins

import com.jetbrains.rhizomedb.Change
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DbEngine
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Schema
import fleet.kernel.Kernel
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** A plug-in: the host calls `load` once, inside a transaction (see fleet.kernel.Kernel.load). */
interface Plugin<T> {
  val key: Key<T>
  fun ContributionScope.load(pluginScope: PluginScope): T

  interface Key<T>
}

/** The coroutine scope a plug-in lives in; cancelled when the plug-in is unloaded. */
class PluginScope(override val coroutineContext: CoroutineContext) : CoroutineScope {
  /** Runs a change in the background. */
  fun changeAsync(block: ChangeScope.() -> Unit): Deferred<Change> = async {
    DbEngine.change(block)
    Change(DbEngine.committed.version)
  }

  /** Reads the database (one consistent snapshot). */
  fun <T> q(read: () -> T): T = DbEngine.pinned(read)
}

/** What `Plugin.load` runs in: it is the change scope of the loading transaction. */
class ContributionScope(val pluginScope: PluginScope) : ChangeScope {
  val contributorScope: CoroutineScope get() = pluginScope
  private val pendingWorkers = ArrayList<Pair<String, suspend CoroutineScope.() -> Unit>>()
  private var started = false

  /** Makes an entity type known (it also registers itself on first use). */
  fun register(type: EntityType<*>) {
    Schema.typeOf(type.entityClass)
  }

  internal fun addWorker(name: String, body: suspend CoroutineScope.() -> Unit) {
    synchronized(pendingWorkers) {
      if (started) launchWorker(name, body) else pendingWorkers += name to body
    }
  }

  internal fun startWorkers() {
    synchronized(pendingWorkers) {
      started = true
      pendingWorkers.forEach { (name, body) -> launchWorker(name, body) }
      pendingWorkers.clear()
    }
  }

  private fun launchWorker(name: String, body: suspend CoroutineScope.() -> Unit) {
    pluginScope.launch(CoroutineName(name) + Kernel.errorHandler) { body() }
  }
}

/** A long-running coroutine of the plug-in, started once loading has committed. */
fun ContributionScope.worker(name: String, body: suspend CoroutineScope.() -> Unit) = addWorker(name, body)
