// Stand-in for the host editor's settings store: keeps setting values in memory, defaults from the key.
package fleet.common.settings

import fleet.api.FileAddress
import fleet.api.Os
import fleet.schema.common.ValueSchema
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import kotlin.reflect.KType
import kotlin.reflect.typeOf

enum class SettingsLocation { LOCAL, SHARED }

class SettingsKey<T> @PublishedApi internal constructor(
  val key: String,
  val default: T,
  val supportContexts: Boolean,
  val operatingSystems: Set<Os>,
  val location: SettingsLocation,
  val schema: Lazy<ValueSchema<T>>?,
  // The value's type, that typed text is decoded as.
  val type: KType,
) {
  override fun toString(): String = key
}

inline fun <reified T> SettingsKey(
  key: String,
  default: T,
  supportContexts: Boolean = true,
  operatingSystems: Set<Os> = Os.values().toSet(),
  location: SettingsLocation = SettingsLocation.LOCAL,
  schema: Lazy<ValueSchema<T>>? = null,
): SettingsKey<T> = SettingsKey(key, default, supportContexts, operatingSystems, location, schema, typeOf<T>())

/** Values set by the user (or the launcher), by key name. Unset keys read as their default. */
object SettingsStore {
  private val values = ConcurrentHashMap<String, Any?>()
  private val keys = ConcurrentHashMap<String, SettingsKey<*>>()

  fun register(key: SettingsKey<*>) { keys.putIfAbsent(key.key, key) }

  @Suppress("UNCHECKED_CAST")
  fun <T> get(key: SettingsKey<T>): T {
    keys.putIfAbsent(key.key, key)
    return if (values.containsKey(key.key)) values[key.key] as T else key.default
  }

  /** Back to the defaults (a new session of the host). */
  fun clear() = values.clear()

  fun <T> set(key: SettingsKey<T>, value: T) {
    keys.putIfAbsent(key.key, key)
    require(key.schema?.value?.accepts(value) ?: true) { "value $value is not allowed for ${key.key}" }
    values[key.key] = value
  }

  /** Sets a known key from typed text, converted to the type of its default. */
  @Suppress("UNCHECKED_CAST")
  fun setFromText(name: String, text: String) {
    val key = keys[name] as SettingsKey<Any?>? ?: error("unknown setting $name")
    val value: Any? = when (val d = key.default) {
      is Boolean -> text.toBooleanStrict()
      is Int -> text.toInt()
      is Long -> text.toLong()
      is Double -> text.toDouble()
      is Enum<*> -> d.javaClass.enumConstants.first { it.name.equals(text, ignoreCase = true) }
      is Map<*, *> -> Json.decodeFromString(serializer(key.type), text)
      else -> text
    }
    set(key, value)
  }
}

/** The value for [key]; a file and media type may narrow it in the host, here they do not. */
fun <T> querySettingsKey(key: SettingsKey<T>, file: FileAddress? = null, mediaType: Any? = null): T = SettingsStore.get(key)

/** Stores [value] for [key] on this machine. */
fun <T> changeLocal(key: SettingsKey<T>, value: T) = SettingsStore.set(key, value)
