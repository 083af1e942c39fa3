// Stand-in for the host editor's entity database API: entities, attributes, entity types, change scope and reads.
package com.jetbrains.rhizomedb

import kotlinx.serialization.KSerializer
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/*
 * Entities live in the in-memory database of Db.kt. Two styles:
 *  - legacy: an interface extending LegacyEntity with var/val properties. Its `<Name>GeneratedRegistrar`
 *    object (same package) declares the attributes; without one the database implements the interface
 *    with a dynamic proxy storing each abstract property as an attribute (@Unique/@Indexed/@CascadeDelete/
 *    @CascadeDeleteBy on the property are honoured). Create with `change { new(X::class) { prop = v } }`.
 *  - new style: `data class X(override val eid: Int) : Entity { var a by aAttr; companion object :
 *    EntityType<X>(X::class, ::X) { val aAttr = requiredValue("a", A.serializer()) } }`.
 *    Create with `X.new { it[X.aAttr] = v }` or `new(X) { ... }` inside a change.
 *    A host interface may also get `companion object : EntityType<I>(I::class)` (no constructor) to be
 *    usable as `each(I)`, `I.all()`; its objects are still made by the proxy.
 */

interface Entity {
  val eid: Int
}

interface LegacyEntity : Entity

interface RetractableEntity : Entity

/** At most one entity per value of this attribute; found with lookupOne. */
@Target(AnnotationTarget.PROPERTY)
annotation class Unique

/** Indexed by value: found with lookup. */
@Target(AnnotationTarget.PROPERTY)
annotation class Indexed

/** Deleting this entity deletes the entity the property points to. */
@Target(AnnotationTarget.PROPERTY)
annotation class CascadeDelete

/** Deleting the entity the property points to deletes this entity. */
@Target(AnnotationTarget.PROPERTY)
annotation class CascadeDeleteBy

/** Schema version of a durable entity class. */
@Target(AnnotationTarget.CLASS)
annotation class Version(val value: String)

/** What a finished change produced (the database version after it). */
class Change(val version: Long)

/** Flags of new-style value attributes. */
enum class Indexing { INDEXED, UNIQUE }

/** Flags of new-style reference attributes. */
enum class RefFlags { CASCADE_DELETE, CASCADE_DELETE_BY, UNIQUE }

/** A new-style attribute of entities of type E with values of type V; also a property delegate. */
class Attribute<in E : Entity, V> internal constructor(val impl: AttrImpl, val owner: KClass<*>) {
  operator fun getValue(thisRef: E, property: KProperty<*>): V = thisRef[this]
  operator fun setValue(thisRef: E, property: KProperty<*>, value: V) {
    DbEngine.currentTx().set(thisRef.eid, impl, value)
  }
  override fun toString() = impl.name
}

/** Declares new-style attributes; named "<namespace>/<name>". */
abstract class Attributes<E : Entity>(val namespace: String, internal val ownerClass: KClass<*> = Entity::class) {
  internal val declared = java.util.concurrent.ConcurrentHashMap<String, AttrImpl>()

  private fun <V> attr(name: String, indexed: Boolean, unique: Boolean, cascadeDelete: Boolean = false,
                       cascadeDeleteBy: Boolean = false, required: Boolean): Attribute<E, V> {
    val impl = Schema.declare("$namespace/$name", indexed = indexed || unique, unique = unique,
                              cascadeDelete = cascadeDelete, cascadeDeleteBy = cascadeDeleteBy, required = required)
    declared[name] = impl
    return Attribute(impl, ownerClass)
  }

  fun <V> requiredValue(name: String, serializer: KSerializer<V>? = null, vararg flags: Indexing): Attribute<E, V> =
    attr(name, Indexing.INDEXED in flags, Indexing.UNIQUE in flags, required = true)

  fun <V : Any> optionalValue(name: String, serializer: KSerializer<V>? = null, vararg flags: Indexing): Attribute<E, V?> =
    attr(name, Indexing.INDEXED in flags, Indexing.UNIQUE in flags, required = false)

  fun <T : Entity> requiredRef(name: String, vararg flags: RefFlags): Attribute<E, T> =
    attr(name, true, RefFlags.UNIQUE in flags, RefFlags.CASCADE_DELETE in flags, RefFlags.CASCADE_DELETE_BY in flags, required = true)

  /** Form with the owner type spelled out: `requiredRef<Owner, Target>("name")`. */
  fun <O : Entity, T : Entity> requiredRef(name: String): Attribute<O, T> {
    @Suppress("UNCHECKED_CAST")
    return requiredRef<T>(name) as Attribute<O, T>
  }

  fun <T : Entity> optionalRef(name: String, vararg flags: RefFlags): Attribute<E, T?> =
    attr(name, true, RefFlags.UNIQUE in flags, RefFlags.CASCADE_DELETE in flags, RefFlags.CASCADE_DELETE_BY in flags, required = false)
}

/** A new-style entity type (usually the entity class's companion object). */
open class EntityType<E : Entity>(val entityClass: KClass<E>, ctor: ((Int) -> E)? = null) :
  Attributes<E>(entityClass.qualifiedName ?: entityClass.java.name, entityClass) {
  init {
    if (ctor != null) Schema.registerEntityType(entityClass, ctor, declared)
  }

  fun all(): List<E> = byEntityType(entityClass)
  fun single(): E = all().single()
  fun singleOrNull(): E? = all().singleOrNull()
}

/** The receiver of `change { }`: creates, changes and deletes entities of the running transaction. */
interface ChangeScope {
  /** New legacy entity; the block sets its properties (receiver and argument are the entity). */
  fun <E : Entity> new(kClass: KClass<E>, init: E.(E) -> Unit = {}): E {
    val e = DbEngine.currentTx().create(kClass)
    e.init(e)
    return e
  }

  /** New entity of a new-style type: `new(X) { it[X.attr] = v }`. */
  fun <E : Entity> new(type: EntityType<E>, init: ChangeScope.(E) -> Unit = {}): E {
    val e = DbEngine.currentTx().create(type.entityClass)
    init(e)
    return e
  }

  /** `X.new { it[X.attr] = v }`. */
  fun <E : Entity> EntityType<E>.new(init: (E) -> Unit = {}): E {
    val e = DbEngine.currentTx().create(entityClass)
    init(e)
    return e
  }

  fun delete(entity: Entity) {
    DbEngine.currentTx().delete(entity.eid)
  }

  operator fun <E : Entity, V> E.set(attr: Attribute<E, V>, value: V) {
    DbEngine.currentTx().set(eid, attr.impl, value)
  }

  /** `set(entity, attr, value)`; the last parameter only keeps the JVM signature apart from `entity[attr] = value`. */
  fun <E : Entity, V> set(entity: E, attr: Attribute<E, V>, value: V, unused: Unit = Unit) {
    DbEngine.currentTx().set(entity.eid, attr.impl, value)
  }

  /** Entities created in the block belong to the shared part of the database (see fleet.kernel.isShared). */
  fun <T> shared(block: ChangeScope.() -> T): T {
    val tx = DbEngine.currentTx()
    tx.sharedDepth++
    try {
      return block()
    } finally {
      tx.sharedDepth--
    }
  }

  fun <E> shared(target: E, block: ChangeScope.(E) -> Unit) = shared { block(target) }
}

/** Value of a new-style attribute (null when an optional one is unset). */
operator fun <V> Entity.get(attr: Attribute<*, V>): V {
  val db = DbEngine.current()
  val v = db.value(eid, attr.impl.id)
  if (v == null && attr.impl.required) {
    throw NoSuchElementException(if (db.exists(eid)) "$this has no ${attr.impl.name}" else "$this does not exist")
  }
  @Suppress("UNCHECKED_CAST")
  return v as V
}

/** The database a thread reads: the running transaction's, else the last committed one. */
class DbContext<out Q>(val impl: Q) {
  companion object {
    val threadBound: DbContext<Db> get() = DbContext(DbEngine.current())
  }
}

fun <E : Any> byEntityType(kClass: KClass<E>): List<E> = DbEngine.current().entitiesOf(kClass)

fun Entity.exists(): Boolean = DbEngine.current().exists(eid)

@JvmName("existsOf")
fun exists(entity: Entity): Boolean = entity.exists()

fun <E : Entity> E.takeIfExists(): E? = if (exists()) this else null

@JvmName("takeIfExistsOf")
fun <E : Entity> takeIfExists(entity: E): E? = entity.takeIfExists()

inline fun <reified E : Entity, V> lookup(property: KProperty1<E, V>, value: V): List<E> =
  DbEngine.current().find(E::class, property.name, value)

inline fun <reified E : Entity, V> lookupOne(property: KProperty1<E, V>, value: V): E? =
  DbEngine.current().find(E::class, property.name, value).one(property.name, value)

fun <E : Entity, V> lookup(attr: Attribute<E, V>, value: V): List<E> {
  @Suppress("UNCHECKED_CAST")
  return DbEngine.current().find(attr.impl, value, attr.owner) as List<E>
}

fun <E : Entity, V> lookupOne(attr: Attribute<E, V>, value: V): E? = lookup(attr, value).one(attr.impl.name, value)

@PublishedApi
internal fun <E> List<E>.one(what: String, value: Any?): E? {
  require(size <= 1) { "More than one entity has $what = $value: $this" }
  return firstOrNull()
}

/** The entity with property = value, or a new one made by [init] (which also runs on creation only). */
inline fun <reified E : Entity, V> ChangeScope.getOrCreate(property: KProperty1<E, V>, value: V, crossinline init: E.(E) -> Unit): E =
  lookupOne(property, value) ?: new(E::class) {
    DbEngine.currentTx().setByName(this, property.name, value)
    init(it)
  }

/** Like getOrCreate, but [body] runs on an existing entity too. */
inline fun <reified E : Entity, V> ChangeScope.changeOrCreate(property: KProperty1<E, V>, value: V, crossinline body: E.(E) -> Unit): E {
  val existing = lookupOne(property, value)
  if (existing != null) {
    existing.body(existing)
    return existing
  }
  return getOrCreate(property, value, body)
}
