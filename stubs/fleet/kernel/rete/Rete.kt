// Stand-in for the host editor's reactive queries: re-evaluated after every committed change.
package fleet.kernel.rete

import com.jetbrains.rhizomedb.DbEngine
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.byEntityType
import fleet.kernel.Kernel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest as flowCollectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlin.reflect.KClass

/*
 * A Query yields a list of matches (one for `query { }`, one per entity for `each`). Every committed
 * change re-evaluates it on a fresh snapshot (DbEngine.version); consumers see it only when the matches
 * changed. A match whose mapping or filter throws (e.g. a half-deleted entity) is dropped.
 */

interface QueryScope

private object TheQueryScope : QueryScope

/** A reactive read; implement `QueryScope.invoke()` for a single-valued query. */
interface Query<out T> {
  fun QueryScope.invoke(): T
}

private class ManyQuery<T>(val produce: () -> List<T>) : Query<T> {
  override fun QueryScope.invoke(): T = produce().single()
}

/** The current matches of this query; a single-valued one that throws (e.g. on a deleted entity) has none. */
fun <T> Query<T>.matches(): List<T> = DbEngine.pinned {
  if (this is ManyQuery) produce() else runCatching { listOf(with(this) { TheQueryScope.invoke() }) }.getOrDefault(emptyList())
}

/** Matches after every change, emitted when they changed. */
fun <T> Query<T>.asFlow(): Flow<List<T>> = DbEngine.version.map { matches() }.distinctUntilChanged()

fun <T> query(read: QueryScope.() -> T): Query<T> = ManyQuery { listOf(TheQueryScope.read()) }

fun <E : Any> each(kClass: KClass<E>): Query<E> = ManyQuery { byEntityType(kClass) }

fun <E : Entity> each(type: EntityType<E>): Query<E> = each(type.entityClass)

@JvmName("eachOfType")
fun <E : Entity> EntityType<E>.each(): Query<E> = each(entityClass)

inline fun <reified E : Any> each(): Query<E> = each(E::class)

private inline fun <T, R> Query<T>.perMatch(crossinline f: (T, MutableList<R>) -> Unit): Query<R> = ManyQuery {
  val out = ArrayList<R>()
  for (m in matches()) {
    try {
      f(m, out)
    } catch (e: Exception) {
      // the match is dropped
    }
  }
  out
}

fun <T> Query<T>.filter(predicate: (T) -> Boolean): Query<T> = perMatch { m, out -> if (predicate(m)) out += m }

fun <T, R> Query<T>.map(transform: (T) -> R): Query<R> = perMatch { m, out -> out += transform(m) }

@JvmName("mapOf")
fun <T, R> map(query: Query<T>, transform: (T) -> R): Query<R> = query.map(transform)

fun <T, R : Any> Query<T>.mapNotNull(transform: (T) -> R?): Query<R> = perMatch { m, out -> transform(m)?.let { out += it } }

/** Passed to two-parameter launchOnEach bodies. */
class Match<out T>(val value: T)

/**
 * One coroutine per distinct match, started when the match appears and cancelled when it disappears.
 * Never returns (cancel the caller to stop).
 */
suspend fun <T> Query<T>.launchOnEach(body: suspend CoroutineScope.(T) -> Unit) {
  supervisorScope {
    val jobs = HashMap<T, Job>()
    asFlow().collect { matches ->
      val current = matches.toSet()
      jobs.keys.filter { it !in current }.forEach { jobs.remove(it)!!.cancel() }
      for (m in current) {
        if (m !in jobs) jobs[m] = launch(Kernel.errorHandler) { body(m) }
      }
    }
  }
}

@JvmName("launchOnEachWithMatch")
suspend fun <T> Query<T>.launchOnEach(body: suspend CoroutineScope.(Match<T>, T) -> Unit) =
  launchOnEach { m: T -> body(Match(m), m) }

@JvmName("launchOnEachOf")
suspend fun <T> launchOnEach(query: Query<T>, body: suspend CoroutineScope.(T) -> Unit) = query.launchOnEach(body)

/** Runs [body] for each new value of a single-valued query, cancelling the previous run. */
suspend fun <T> Query<T>.collectLatest(body: suspend (T) -> Unit) {
  asFlow().mapNotNull { it.takeIf { matches -> matches.size == 1 } }.map { it[0] }.distinctUntilChanged().flowCollectLatest { body(it) }
}

/** Suspends until [condition] holds on the database. */
suspend fun waitFor(condition: () -> Boolean) {
  DbEngine.version.first { DbEngine.pinned { runCatching(condition).getOrDefault(false) } }
}
