// Stand-in for the host editor's kernel: transactions, sagas, waiting on the database, durable types, quiet detection.
package fleet.kernel

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DbEngine
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.exists
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.kernel.rete.each
import fleet.kernel.rete.launchOnEach
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Runnable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext

/**
 * The host's part for the launcher and tests:
 *  - `Kernel.load(plugin)` runs `plugin.load` in one transaction (its ContributionScope is a ChangeScope),
 *    then starts the workers it registered; `Kernel.pluginScopes` holds the running plug-in scopes.
 *  - `Kernel.awaitQuiet()` returns once for [quietMillis] (200 ms) no change was committed or running,
 *    no coroutine of a plug-in scope was runnable and no `Kernel.busy { }` block was running. Call it
 *    from a thread of your own (runBlocking), not from a plug-in coroutine.
 *  - `Kernel.busy { }` marks long work outside the plug-in dispatcher (e.g. a git process); `Kernel.IO`
 *    is a dispatcher for blocking work that counts as busy while it runs.
 *  - `Kernel.shutdown()` cancels the plug-ins and empties the database (between tests).
 *  - `Kernel.version` is bumped after every committed change.
 */
object Kernel {
  val version: StateFlow<Long> get() = DbEngine.version
  val pluginScopes = CopyOnWriteArrayList<PluginScope>()
  private val runnable = AtomicInteger()
  private val busyCount = AtomicInteger()
  @Volatile private var lastBusyNanos = System.nanoTime()

  /** Coroutines of plug-in scopes run here (the default pool); runnable tasks are counted. */
  val Default: CoroutineDispatcher = Counting(Dispatchers.Default)
  val IO: CoroutineDispatcher = Counting(Dispatchers.IO)

  private class Counting(val base: CoroutineDispatcher) : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
      runnable.incrementAndGet()
      base.dispatch(context, Runnable {
        try {
          block.run()
        } finally {
          runnable.decrementAndGet()
        }
      })
    }
  }

  val errorHandler = CoroutineExceptionHandler { context, e ->
    System.err.println("[kernel] ${context[kotlinx.coroutines.CoroutineName]?.name ?: "coroutine"} failed: $e")
    e.printStackTrace()
  }

  fun newPluginScope(name: String = "plugin"): PluginScope =
    PluginScope(SupervisorJob() + Default + errorHandler + kotlinx.coroutines.CoroutineName(name)).also { pluginScopes += it }

  fun <T> load(plugin: Plugin<T>, pluginScope: PluginScope = newPluginScope(plugin::class.simpleName ?: "plugin")): T {
    val contribution = ContributionScope(pluginScope)
    val result = DbEngine.changeBlocking { with(plugin) { contribution.load(pluginScope) } }
    contribution.startWorkers()
    return result
  }

  suspend fun <T> busy(block: suspend () -> T): T {
    busyCount.incrementAndGet()
    try {
      return block()
    } finally {
      lastBusyNanos = System.nanoTime()
      busyCount.decrementAndGet()
    }
  }

  /** Nothing runs now: no runnable plug-in coroutine, busy block or change. */
  val idle: Boolean get() = runnable.get() == 0 && busyCount.get() == 0 && DbEngine.activeChanges.get() == 0

  suspend fun awaitQuiet(quietMillis: Long = 200, timeoutMillis: Long = 120_000) {
    val start = System.nanoTime()
    var quietSince = System.nanoTime()
    while ((System.nanoTime() - start) / 1_000_000 < timeoutMillis) {
      val now = System.nanoTime()
      if (!idle || DbEngine.lastCommitNanos > quietSince || lastBusyNanos > quietSince) {
        quietSince = now
      }
      else if ((now - quietSince) / 1_000_000 >= quietMillis) return
      delay(10)
    }
  }

  fun shutdown() {
    // The cancelled coroutines finish (their cleanup may still write) before the database is emptied.
    pluginScopes.forEach { it.cancel() }
    kotlinx.coroutines.runBlocking {
      kotlinx.coroutines.withTimeoutOrNull(10_000) { pluginScopes.forEach { it.coroutineContext[kotlinx.coroutines.Job]!!.join() } }
    }
    pluginScopes.clear()
    DbEngine.reset()
  }
}

/** Runs [block] as one transaction (one at a time) and returns its value. */
suspend fun <T> change(block: ChangeScope.() -> T): T = DbEngine.change(block)

/** A change written as a class. */
interface Change<T> {
  fun ChangeScope.invoke(): T
}

suspend fun <T> change(change: Change<T>): T = DbEngine.change { with(change) { invoke() } }

/** Starts [body] in this scope; it is cancelled when one of [entities] is deleted. */
fun <T> CoroutineScope.saga(vararg entities: Entity, name: String? = null, sagaPurpose: String? = null,
                            body: suspend CoroutineScope.() -> T): Deferred<T> =
  async(kotlinx.coroutines.CoroutineName(name ?: sagaPurpose ?: "saga")) {
    try {
      withEntities(*entities) { body() }
    } catch (e: Throwable) {
      if (e !is kotlinx.coroutines.CancellationException) Kernel.errorHandler.handleException(coroutineContext, e)
      throw e
    }
  }

@JvmName("sagaIn")
fun <T> saga(scope: CoroutineScope, vararg entities: Entity, name: String? = null, sagaPurpose: String? = null,
             body: suspend CoroutineScope.() -> T): Deferred<T> =
  scope.saga(*entities, name = name, sagaPurpose = sagaPurpose, body = body)

/** Runs [body]; cancels it (CancellationException) as soon as one of [entities] no longer exists. */
suspend fun <T> withEntities(vararg entities: Entity, body: suspend CoroutineScope.() -> T): T {
  if (entities.isEmpty()) return coroutineScope { body() }
  return coroutineScope {
    val result = async { body() }
    val watch = launch {
      waitFor { entities.any { !it.exists() } }
      result.cancel("an entity of withEntities was deleted")
    }
    try {
      result.await()
    } finally {
      watch.cancel()
    }
  }
}

/** Suspends until [condition] holds on the database. */
suspend fun waitFor(condition: () -> Boolean) {
  DbEngine.version.first { DbEngine.pinned { runCatching(condition).getOrDefault(false) } }
}

/** Suspends until [value] reads non-null from the database and returns it. */
suspend fun <T : Any> waitForNotNull(value: () -> T?): T =
  DbEngine.version.map { DbEngine.pinned { runCatching(value).getOrNull() } }.filterNotNull().first()

/** [read] re-evaluated after every change; emits when its value changed. */
fun <T> queryAsFlow(read: () -> T): Flow<T> =
  DbEngine.version.map { DbEngine.pinned(read) }.distinctUntilChanged()

/** One coroutine per entity of E, cancelled when the entity is deleted. Never returns. */
suspend inline fun <reified E : Entity, R> launchOnEachEntity(noinline body: suspend CoroutineScope.(E) -> R) {
  each<E>().launchOnEach { body(it) }
}

/** Entities created in the block belong to the shared part of the database (same as the ChangeScope member). */
fun <T> ChangeScope.shared(block: ChangeScope.() -> T): T = this.shared(block)

fun <E> ChangeScope.shared(target: E, block: ChangeScope.(E) -> Unit) = this.shared(target, block)

/** Whether the entity was created inside `shared { }`. */
val Entity.isShared: Boolean get() = DbEngine.current().let { db -> db.exists(eid) && db.isShared(eid) }

/** Deleting [owner] also deletes [dependent]. */
fun ChangeScope.cascadeDelete(owner: Entity, dependent: Entity) {
  DbEngine.currentTx().link(owner.eid, dependent.eid)
}

@JvmName("cascadeDeleteIn")
fun cascadeDelete(scope: ChangeScope, owner: Entity, dependent: Entity) = scope.cascadeDelete(owner, dependent)

/** A new-style entity type whose entities would be persisted; here they are kept in memory. */
open class DurableEntityType<E : Entity>(entityClass: kotlin.reflect.KClass<E>, val version: Int, ctor: (Int) -> E) :
  EntityType<E>(entityClass, ctor)

/** Attributes every durable entity may carry. */
object Durable : Attributes<Entity>("fleet.kernel.Durable") {
  val storageKeyAttr = optionalValue<Any>("storageKey")
  @get:JvmName("getStorageKeyAttrAlias") val StorageKeyAttr get() = storageKeyAttr
}
