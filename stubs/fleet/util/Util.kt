// Stand-in for the host editor's small utilities: ids, collections, line endings, timestamps.
package fleet.util

import kotlinx.datetime.Instant
import kotlinx.datetime.toJavaInstant
import kotlinx.serialization.Serializable
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.EnumSet

/** A random unique id. */
@Serializable
data class UID(val id: String) {
  override fun toString() = id

  companion object {
    private val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
    fun random(): UID = UID((1..20).map { chars.random() }.joinToString(""))
  }
}

inline fun <reified E : Enum<E>> enumSetOf(vararg elements: E): EnumSet<E> =
  EnumSet.noneOf(E::class.java).apply { addAll(elements) }

fun <T> Collection<T>.isNotEmpty(): Boolean = !isEmpty()

fun <T : Comparable<T>> max(a: T, b: T): T = if (a >= b) a else b

/** "\r\n" and "\r" become "\n". */
fun String.normalizeLineEndings(): String = replace("\r\n", "\n").replace('\r', '\n')

/** The only element, null when empty; more than one is an error. */
fun <T> Iterable<T>.singleOrNullOrThrow(): T? {
  val it = iterator()
  if (!it.hasNext()) return null
  val single = it.next()
  require(!it.hasNext()) { "More than one element in $this" }
  return single
}

/** The moment [seconds] after the epoch (UTC). */
fun utcSeconds(seconds: Long): Instant = Instant.fromEpochSeconds(seconds)

/** The local date ([short]) or local date and time of [time]. */
fun formatTimestamp(time: Instant, short: Boolean): String =
  DateTimeFormatter.ofPattern(if (short) "yyyy-MM-dd" else "yyyy-MM-dd HH:mm")
    .format(time.toJavaInstant().atZone(ZoneId.systemDefault()))
