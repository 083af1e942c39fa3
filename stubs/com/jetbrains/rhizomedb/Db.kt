// Stand-in for the host editor's entity database engine: immutable in-memory snapshots, one transaction at a time.
package com.jetbrains.rhizomedb

import kotlinx.collections.immutable.PersistentMap
import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentHashMapOf
import kotlinx.collections.immutable.persistentSetOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.reflect.KClass

/*
 * Every committed change makes a new immutable Db (persistent maps), so readers on any thread see a
 * consistent database without locks. `change { }` runs one transaction at a time (a Mutex); its block
 * runs synchronously on one thread, which reads and writes the transaction's own Db (thread-local).
 * After a commit DbEngine.version is bumped: reactive queries (fleet.kernel.rete) recompute on it.
 */

class AttrImpl(
  val id: Int, val name: String, val indexed: Boolean, val unique: Boolean,
  val cascadeDelete: Boolean, val cascadeDeleteBy: Boolean, val required: Boolean,
) {
  override fun toString() = name
}

/** An entity type: how to make its objects, its entity supertypes and its attributes by property name. */
class TypeInfo(val kClass: KClass<*>, val attrs: MutableMap<String, AttrImpl>, val create: (Int) -> Entity) {
  val supers: List<KClass<*>> = generateSequence(listOf(kClass.java)) { cs -> cs.flatMap { listOfNotNull(it.superclass) + it.interfaces }.ifEmpty { null } }
    .flatten().filter { Entity::class.java.isAssignableFrom(it) }.distinct().map { it.kotlin }.toList()
}

internal class Rec(val type: TypeInfo, val values: PersistentMap<Int, Any>, val shared: Boolean)

/** One immutable state of the database. */
class Db internal constructor(
  val version: Long,
  internal val recs: PersistentMap<Int, Rec>,
  internal val byType: PersistentMap<KClass<*>, PersistentSet<Int>>,
  internal val index: PersistentMap<Int, PersistentMap<Any, PersistentSet<Int>>>,
  internal val refs: PersistentMap<Int, PersistentSet<Long>>,
  internal val links: PersistentMap<Int, PersistentSet<Int>>,
) {
  internal fun copy(
    version: Long = this.version, recs: PersistentMap<Int, Rec> = this.recs,
    byType: PersistentMap<KClass<*>, PersistentSet<Int>> = this.byType,
    index: PersistentMap<Int, PersistentMap<Any, PersistentSet<Int>>> = this.index,
    refs: PersistentMap<Int, PersistentSet<Long>> = this.refs, links: PersistentMap<Int, PersistentSet<Int>> = this.links,
  ) = Db(version, recs, byType, index, refs, links)

  fun exists(eid: Int): Boolean = recs.containsKey(eid)
  fun value(eid: Int, attr: Int): Any? = recs[eid]?.values?.get(attr)
  internal fun isShared(eid: Int): Boolean = recs[eid]?.shared == true

  fun <E : Any> entitiesOf(kClass: KClass<E>): List<E> {
    @Suppress("UNCHECKED_CAST")
    return byType[kClass].orEmpty().sorted().map { entity(it) as E }
  }

  fun entity(eid: Int): Entity = DbEngine.objects.getOrPut(eid) { recs.getValue(eid).type.create(eid) }

  /** Entities of [kClass] whose attribute named [property] (resolved on kClass) equals [value]. */
  fun <E : Any> find(kClass: KClass<E>, property: String, value: Any?): List<E> {
    val attr = Schema.typeOf(kClass).attrs[property] ?: throw IllegalArgumentException("$kClass has no attribute $property")
    @Suppress("UNCHECKED_CAST")
    return find(attr, value, kClass) as List<E>
  }

  fun find(attr: AttrImpl, value: Any?, kClass: KClass<*>): List<Entity> {
    if (value == null) return emptyList()
    val candidates: Collection<Int> = when {
      attr.indexed -> index[attr.id]?.get(value).orEmpty()
      value is Entity -> refs[value.eid].orEmpty().filter { it.toInt() == attr.id }.map { (it shr 32).toInt() }
      else -> byType[kClass].orEmpty().filter { recs[it]?.values?.get(attr.id) == value }
    }
    return candidates.filter { eid -> recs[eid]?.type?.supers?.contains(kClass) == true }.sorted().map { entity(it) }
  }

  companion object {
    internal val empty = Db(0, persistentHashMapOf(), persistentHashMapOf(), persistentHashMapOf(), persistentHashMapOf(), persistentHashMapOf())
  }
}

private fun <K, V> PersistentMap<K, PersistentSet<V>>.add(k: K, v: V) = put(k, (get(k) ?: persistentSetOf()).add(v))
private fun <K, V> PersistentMap<K, PersistentSet<V>>.drop(k: K, v: V): PersistentMap<K, PersistentSet<V>> {
  val s = get(k)?.remove(v) ?: return this
  return if (s.isEmpty()) remove(k) else put(k, s)
}

/** A running transaction: the ChangeScope of `change { }`. */
class Tx internal constructor(var db: Db) : ChangeScope {
  internal var sharedDepth = 0
  internal var dirty = false

  fun <E : Any> create(kClass: KClass<E>): E {
    val type = Schema.typeOf(kClass)
    val eid = DbEngine.nextEid.getAndIncrement()
    var byType = db.byType
    for (s in type.supers) byType = byType.add(s, eid)
    db = db.copy(recs = db.recs.put(eid, Rec(type, persistentHashMapOf(), sharedDepth > 0)), byType = byType)
    dirty = true
    @Suppress("UNCHECKED_CAST")
    return db.entity(eid) as E
  }

  fun set(eid: Int, attr: AttrImpl, value: Any?) {
    val rec = db.recs[eid] ?: throw IllegalStateException("entity $eid does not exist (setting ${attr.name})")
    val old = rec.values[attr.id]
    if (old == value) return
    var index = db.index
    var refs = db.refs
    if (attr.unique && value != null) {
      val holders = index[attr.id]?.get(value).orEmpty() - eid
      check(holders.isEmpty()) { "${attr.name} is unique: $value is already held by entity ${holders.first()}" }
    }
    if (old != null) {
      if (attr.indexed) index[attr.id]?.let { index = index.put(attr.id, it.drop(old, eid)) }
      if (old is Entity) refs = refs.drop(old.eid, (eid.toLong() shl 32) or attr.id.toLong())
    }
    if (value != null) {
      if (attr.indexed) index = index.put(attr.id, (index[attr.id] ?: persistentHashMapOf()).add(value, eid))
      if (value is Entity) refs = refs.add(value.eid, (eid.toLong() shl 32) or attr.id.toLong())
    }
    val values = if (value == null) rec.values.remove(attr.id) else rec.values.put(attr.id, value)
    db = db.copy(recs = db.recs.put(eid, Rec(rec.type, values, rec.shared)), index = index, refs = refs)
    dirty = true
  }

  fun setByName(entity: Entity, property: String, value: Any?) {
    val type = db.recs[entity.eid]?.type ?: throw IllegalStateException("$entity does not exist")
    set(entity.eid, type.attrs[property] ?: throw IllegalArgumentException("${type.kClass} has no attribute $property"), value)
  }

  fun delete(eid: Int) {
    val rec = db.recs[eid] ?: return
    for (a in rec.values.keys) set(eid, Schema.attr(a), null)
    var byType = db.byType
    for (s in rec.type.supers) byType = byType.drop(s, eid)
    val dependents = db.links[eid].orEmpty()
    db = db.copy(recs = db.recs.remove(eid), byType = byType, links = db.links.remove(eid))
    dirty = true
    for ((a, v) in rec.values) if (v is Entity && Schema.attr(a).cascadeDelete) delete(v.eid)
    for (key in db.refs[eid].orEmpty()) {
      val attr = Schema.attr(key.toInt())
      val src = (key shr 32).toInt()
      if (attr.cascadeDeleteBy) delete(src) else if (db.exists(src)) set(src, attr, null)
    }
    db = db.copy(refs = db.refs.remove(eid))
    for (d in dependents) delete(d)
  }

  /** Deleting [owner] will delete [dependent] too. */
  fun link(owner: Int, dependent: Int) {
    db = db.copy(links = db.links.add(owner, dependent))
    dirty = true
  }
}

/** The database's global state. Internal API of the stand-in (used by fleet.kernel too). */
object DbEngine {
  @Volatile var committed: Db = Db.empty
    private set
  /** Bumped after every commit that changed something. */
  val version = MutableStateFlow(0L)
  val objects = ConcurrentHashMap<Int, Entity>()
  internal val nextEid = AtomicInteger(1)
  private val txMutex = Mutex()
  private val txLocal = ThreadLocal<Tx?>()
  private val pinnedLocal = ThreadLocal<Db?>()
  val activeChanges = AtomicInteger()
  @Volatile var lastCommitNanos = System.nanoTime()
    private set

  fun current(): Db = txLocal.get()?.db ?: pinnedLocal.get() ?: committed
  fun currentTx(): Tx = txLocal.get() ?: throw IllegalStateException("Writing to the database needs a change { } transaction")

  /** Runs [block] reading one fixed snapshot (the latest committed one, or the running transaction's). */
  fun <T> pinned(block: () -> T): T {
    if (txLocal.get() != null || pinnedLocal.get() != null) return block()
    pinnedLocal.set(committed)
    try {
      return block()
    } finally {
      pinnedLocal.remove()
    }
  }

  suspend fun <T> change(block: ChangeScope.() -> T): T {
    txLocal.get()?.let { return it.block() }
    activeChanges.incrementAndGet()
    try {
      return txMutex.withLock { runTx(block) }
    } finally {
      activeChanges.decrementAndGet()
    }
  }

  /** A transaction from non-suspending code (plug-in loading, the launcher). */
  fun <T> changeBlocking(block: ChangeScope.() -> T): T {
    txLocal.get()?.let { return it.block() }
    activeChanges.incrementAndGet()
    runBlocking { txMutex.lock() }
    try {
      return runTx(block)
    } finally {
      txMutex.unlock()
      activeChanges.decrementAndGet()
    }
  }

  private fun <T> runTx(block: ChangeScope.() -> T): T {
    val tx = Tx(committed)
    txLocal.set(tx)
    try {
      val result = tx.block()
      if (tx.dirty) {
        committed = tx.db.copy(version = committed.version + 1)
        lastCommitNanos = System.nanoTime()
        version.value = committed.version
      }
      return result
    } finally {
      txLocal.remove()
    }
  }

  /** Empties the database (between tests); schema and eids are kept. */
  fun reset() {
    runBlocking { txMutex.withLock { committed = Db.empty.copy(version = committed.version + 1) } }
    objects.clear()
    version.value = committed.version
  }
}

/** Attribute and entity-type registry; types register on first use. */
object Schema {
  private val lock = Any()
  private val types = ConcurrentHashMap<KClass<*>, TypeInfo>()
  private val attrsByName = HashMap<String, AttrImpl>()
  private val attrsById = ConcurrentHashMap<Int, AttrImpl>()

  fun attr(id: Int): AttrImpl = attrsById.getValue(id)

  fun declare(name: String, indexed: Boolean, unique: Boolean, cascadeDelete: Boolean, cascadeDeleteBy: Boolean, required: Boolean): AttrImpl =
    synchronized(lock) {
      attrsByName.getOrPut(name) {
        AttrImpl(attrsByName.size + 1, name, indexed || unique, unique, cascadeDelete, cascadeDeleteBy, required).also { attrsById[it.id] = it }
      }
    }

  internal fun registerEntityType(kClass: KClass<*>, ctor: (Int) -> Entity, attrs: MutableMap<String, AttrImpl>) {
    types[kClass] = TypeInfo(kClass, attrs, ctor)
  }

  fun typeOf(kClass: KClass<*>): TypeInfo {
    types[kClass]?.let { return it }
    // Initializing the class runs its companion: a new-style EntityType registers itself there.
    runCatching { Class.forName(kClass.java.name, true, kClass.java.classLoader) }
    types[kClass]?.let { return it }
    synchronized(lock) {
      types[kClass]?.let { return it }
      require(kClass.java.isInterface) { "$kClass is not an entity type (no EntityType companion with a constructor)" }
      val info = registrarType(kClass) ?: ProxyEntities.type(kClass)
      types[kClass] = info
      return info
    }
  }

  private fun registrarType(kClass: KClass<*>): TypeInfo? {
    val name = kClass.java.`package`?.name.let { if (it.isNullOrEmpty()) "" else "$it." } + kClass.java.simpleName + "GeneratedRegistrar"
    val cls = try {
      Class.forName(name, true, kClass.java.classLoader)
    } catch (_: ClassNotFoundException) {
      return null
    }
    val registrar = cls.getField("INSTANCE").get(null) as com.jetbrains.rhizomedb.impl.SchemaRegistrar
    val builder = com.jetbrains.rhizomedb.impl.SchemaBuilder(kClass)
    val factory = with(registrar) { builder.registerSchema() }
    companionAttrs(kClass)?.forEach { (k, v) -> builder.attrs.putIfAbsent(k, v) }
    return TypeInfo(kClass, ConcurrentHashMap(builder.attrs)) { eid -> factory.create(eid, true) }
  }

  /** Attributes declared by an interface's `companion object : EntityType<I>(I::class)`. */
  internal fun companionAttrs(kClass: KClass<*>): Map<String, AttrImpl>? =
    runCatching { kClass.java.declaredFields.firstOrNull { it.name == "Companion" }?.get(null) as? Attributes<*> }.getOrNull()?.declared
}
