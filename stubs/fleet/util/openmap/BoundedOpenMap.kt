// Stand-in for the host editor's open map: an immutable map of typed keys (editor settings, renderer data).
package fleet.util.openmap

/** A key whose values have type T. */
interface Key<T : Any>

/** Immutable key/value map; D names the domain of its keys. */
class BoundedOpenMap<out D, out V> private constructor(private val map: Map<Any, Any?>) {
  fun assoc(key: Any, value: Any?): BoundedOpenMap<D, V> = BoundedOpenMap(map + (key to value))
  operator fun get(key: Any): Any? = map[key]
  @Suppress("UNCHECKED_CAST")
  operator fun <T : Any> get(key: Key<T>): T? = map[key] as T?

  override fun equals(other: Any?) = other is BoundedOpenMap<*, *> && other.map == map
  override fun hashCode() = map.hashCode()
  override fun toString() = map.toString()

  companion object {
    fun empty(): BoundedOpenMap<Nothing, Nothing> = BoundedOpenMap(emptyMap())
  }
}
