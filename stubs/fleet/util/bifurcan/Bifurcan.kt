// Stand-in for the host editor's persistent collections: immutable list and set values whose
// "linear" and "forked" forms are the same value here.
package fleet.util.bifurcan

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.PersistentSet
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.persistentSetOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.collections.immutable.toPersistentSet

class List<T> private constructor(private val items: PersistentList<T>) : kotlin.collections.List<T> by items {
  constructor() : this(persistentListOf())
  constructor(items: Iterable<T>) : this(items.toPersistentList())

  fun linear(): List<T> = this
  fun forked(): List<T> = this
  /**
   * Unlike Bifurcan, where a linear list's addLast changes that list in place and returns it,
   * every call here returns a new list and leaves this one unchanged.
   */
  fun addLast(item: T): List<T> = List(items.add(item))
  fun removeFirst(): List<T> = List(items.removeAt(0))
  fun removeLast(): List<T> = List(items.removeAt(items.size - 1))
  fun size(): Long = items.size.toLong()
  override fun equals(other: Any?): Boolean = other is List<*> && items == other.items
  override fun hashCode(): Int = items.hashCode()
  override fun toString(): String = items.toString()
}

class Set<T> private constructor(private val items: PersistentSet<T>) : kotlin.collections.Set<T> by items {
  constructor() : this(persistentSetOf())
  constructor(items: Iterable<T>) : this(items.toPersistentSet())

  fun linear(): Set<T> = this
  fun forked(): Set<T> = this
  fun add(item: T): Set<T> = Set(items.add(item))
  override fun equals(other: Any?): Boolean = other is Set<*> && items == other.items
  override fun hashCode(): Int = items.hashCode()
  override fun toString(): String = items.toString()
}
