// Stand-in for the host editor's entity schema runtime: what the generated *Registrar/*Schema/*Impl classes call.
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.AttrImpl
import com.jetbrains.rhizomedb.Db
import com.jetbrains.rhizomedb.DbEngine
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Schema
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

/** Makes the object of an entity id (the generated *Schema classes). */
interface EntityFactory {
  fun create(eid: Int, initialized: Boolean): Entity
}

/** Declares an entity interface's attributes (the generated *Registrar objects). */
interface SchemaRegistrar {
  fun SchemaBuilder.registerSchema(): EntityFactory
}

/** Base of the generated *Impl classes; equal by entity id. */
abstract class BaseEntity(override val eid: Int, val entityClass: KClass<*>, initialized: Boolean) : Entity {
  override fun equals(other: Any?): Boolean = other is Entity && other.eid == eid
  override fun hashCode(): Int = eid
  override fun toString(): String = "${entityClass.simpleName}#$eid"
}

/** Collects the attributes of one entity interface by property name while its registrar runs. */
class SchemaBuilder internal constructor(val entityClass: KClass<*>) {
  internal val attrs = LinkedHashMap<String, AttrImpl>()
}

/**
 * Attribute flags, by position: 0 unused, 1 indexed reference, 2 @Indexed, 3 @Unique, 4 @CascadeDelete,
 * 5 @CascadeDeleteBy, 6 required, 7 unused. The generated files spell the names three ways.
 */
class RTSchemaConstructor(
  IndexingByEntityTypeAndAttribute: Boolean, IndexingByEntityTypeAttrAndValue: Boolean,
  UniqueIndexByEntityTypeAndAttribute: Boolean, UniqueIndexByEntityTypeAttrAndValue: Boolean,
  IndexAVET: Boolean, CascadeDeleteBy: Boolean, Required: Boolean, initialized: Boolean,
) {
  val indexed = IndexingByEntityTypeAttrAndValue || UniqueIndexByEntityTypeAndAttribute
  val unique = UniqueIndexByEntityTypeAttrAndValue
  val cascadeDelete = IndexAVET
  val cascadeDeleteBy = CascadeDeleteBy
  val required = Required

  constructor(multivalue: Boolean, indexedAttribute: Boolean, unique: Boolean, cardinalityMany: Boolean, index: Boolean,
              upsert: Boolean, affectsUi: Boolean, requireAttributeMeta: Boolean, spelling2: Unit = Unit) :
    this(multivalue, indexedAttribute, unique, cardinalityMany, index, upsert, affectsUi, requireAttributeMeta)

  constructor(optional: Boolean, indexed: Boolean, unique: Boolean, many: Boolean, component: Boolean,
              cascadeDelete: Boolean, resolvePartialId: Boolean, noHistory: Boolean, spelling3: Nothing? = null) :
    this(optional, indexed, unique, many, component, cascadeDelete, resolvePartialId, noHistory)
}

// Each RT function exists as a SchemaBuilder extension and as a plain function taking the builder first.

fun SchemaBuilder.RTsuperclass(klass: KClass<*>) {
  if (klass == entityClass) return
  Schema.typeOf(klass).attrs.forEach { (name, attr) -> attrs.putIfAbsent(name, attr) }
}

@JvmName("RTsuperclassOf")
fun RTsuperclass(builder: SchemaBuilder, klass: KClass<*>) = builder.RTsuperclass(klass)

fun SchemaBuilder.RTfindAttribute(property: KProperty<*>): Int? = attrs[property.name]?.id

@JvmName("RTfindAttributeOf")
fun RTfindAttribute(builder: SchemaBuilder, property: KProperty<*>): Int? = builder.RTfindAttribute(property)

@JvmName("RTfindAttributeTyped")
fun <T> RTfindAttribute(builder: SchemaBuilder, property: KProperty<*>): Int? = builder.RTfindAttribute(property)

fun SchemaBuilder.RTaddPropertyToAttribute(attributeId: Int, attribute: KProperty<*>) {
  attrs[attribute.name] = Schema.attr(attributeId)
}

@JvmName("RTaddPropertyToAttributeOf")
fun RTaddPropertyToAttribute(builder: SchemaBuilder, attributeId: Int, attribute: KProperty<*>) =
  builder.RTaddPropertyToAttribute(attributeId, attribute)

fun SchemaBuilder.RTdeclareAttribute(attribute: KProperty<*>, id: String, ctor: RTSchemaConstructor) {
  // A property already bound (inherited or added) keeps its attribute.
  attrs.getOrPut(attribute.name) {
    Schema.declare(id, ctor.indexed, ctor.unique, ctor.cascadeDelete, ctor.cascadeDeleteBy, ctor.required)
  }
}

@JvmName("RTdeclareAttributeOf")
fun RTdeclareAttribute(builder: SchemaBuilder, attribute: KProperty<*>, id: String, ctor: RTSchemaConstructor) =
  builder.RTdeclareAttribute(attribute, id, ctor)

@JvmName("RTdeclareAttributeTyped")
fun <T> RTdeclareAttribute(builder: SchemaBuilder, attribute: KProperty<*>, id: String, ctor: RTSchemaConstructor) =
  builder.RTdeclareAttribute(attribute, id, ctor)

/** Value of attribute [attr] of [entity] in the database the current thread reads (cast by the caller). */
@Suppress("UNCHECKED_CAST")
fun <T> RTget(entity: Entity, attr: Long): T = DbEngine.current().value(entity.eid, attr.toInt()) as T

@JvmName("RTgetOn")
fun <T> Entity.RTget(attr: Long): T = RTget(this, attr)

/** Sets attribute [attr] of [entity] in the running change. */
fun <E : Entity> RTset(entity: E, attr: Long, value: Any?) {
  DbEngine.currentTx().set(entity.eid, Schema.attr(attr.toInt()), value)
}

@JvmName("RTsetOn")
fun Entity.RTset(attr: Long, value: Any?) = RTset(this, attr, value)

/** Entities of [kClass] whose property equals [value]. */
fun <E : Any> lookupImpl(db: Db, property: KProperty1<*, *>, value: Any?, kClass: KClass<E>): List<E> =
  db.find(kClass, property.name, value)

@JvmName("lookupImplOn")
fun <E : Any> Db.lookupImpl(property: KProperty1<*, *>, value: Any?, kClass: KClass<E>): List<E> =
  find(kClass, property.name, value)
