// Stand-in for the host editor's interval sets: data attached to text ranges that follow edits.
package andel.intervals

import andel.operation.Operation

// [from, to] with its data; [id] tells equal ranges apart.
data class Interval<K, out T>(val id: Long, val from: K, val to: K, val data: T) {
  constructor(from: K, to: K, data: T) : this(nextId(), from, to, data)

  companion object {
    private var counter = 0L

    @Synchronized
    fun nextId(): Long = ++counter
  }
}

interface IntervalsQuery<K, out T> {
  // Intervals that touch [from, to], ordered by start.
  fun query(from: K, to: K): List<Interval<K, T>>
}

@Suppress("UNCHECKED_CAST")
class Intervals<K, out T>(private val items: List<Interval<K, T>>) : IntervalsQuery<K, T> {
  val size: Int get() = items.size

  fun isEmpty(): Boolean = items.isEmpty()

  fun isNotEmpty(): Boolean = items.isNotEmpty()

  fun asIterable(): Iterable<Interval<K, T>> = items

  override fun query(from: K, to: K): List<Interval<K, T>> =
    items.filter { cmp(it.from, to) <= 0 && cmp(it.to, from) >= 0 }

  fun addIntervals(more: Iterable<Interval<K, @UnsafeVariance T>>): Intervals<K, T> = Intervals(sorted(items + more))

  // Moves the (Long) ranges along with a text edit; text inserted at a range's start goes before it. A range
  // whose text is all deleted goes; an empty one (a point) only moves.
  fun edit(operation: Operation): Intervals<K, T> = Intervals(items.mapNotNull {
    val f = it.from as? Long ?: return@mapNotNull it
    val t = it.to as Long
    val nf = operation.transformOffset(f, stickToRight = true)
    val nt = operation.transformOffset(t, stickToRight = true)
    if (f < t && nf >= nt) null else it.copy(from = nf as K, to = maxOf(nf, nt) as K)
  })

  override fun equals(other: Any?): Boolean = other is Intervals<*, *> && other.items == items

  override fun hashCode(): Int = items.hashCode()

  override fun toString(): String = "Intervals($items)"

  companion object {
    fun <K, T> empty(): Intervals<K, T> = Intervals(emptyList())

    fun <K, T> fromIntervals(items: Iterable<Interval<K, T>>): Intervals<K, T> = Intervals(sorted(items.toList()))

    private fun cmp(a: Any?, b: Any?): Int = (a as Comparable<Any?>).compareTo(b)

    private fun <K, T> sorted(items: List<Interval<K, T>>): List<Interval<K, T>> = items.sortedWith { a, b -> cmp(a.from, b.from) }
  }
}

fun <K, T, R> Intervals<K, T>.mapValues(f: (T) -> R): Intervals<K, R> =
  Intervals.fromIntervals(asIterable().map { Interval(it.id, it.from, it.to, f(it.data)) })

operator fun <K, T> Intervals<K, T>.plus(other: Intervals<K, T>): Intervals<K, T> = addIntervals(other.asIterable())

operator fun <K, T> Intervals<K, T>.plus(other: Iterable<Interval<K, T>>): Intervals<K, T> = addIntervals(other)
