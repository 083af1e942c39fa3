// Stand-in for the host editor's value schemas: checks a setting's value before it is stored.
package fleet.schema.common

import kotlin.reflect.KClass

interface ValueSchema<T> {
  fun accepts(value: T): Boolean
}

/** Accepts only the listed values. */
class ExactValueSchema<T : Any>(val type: KClass<T>, val values: () -> Set<T>) : ValueSchema<T> {
  override fun accepts(value: T): Boolean = value in values()
}

/** Accepts values inside the range. */
class ValueRangeSchema<T : Comparable<T>>(val type: KClass<T>, val range: () -> ClosedRange<T>) : ValueSchema<T> {
  override fun accepts(value: T): Boolean = value in range()
}
