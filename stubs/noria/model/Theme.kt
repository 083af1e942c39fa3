// Stand-in for the host editor's theme model: keys with default values, themes as plain maps.
package noria.model

import fleet.compose.theme.keys.TextAttributes

/** Named theme entry. Without a [default] the key's name is its value (icon keys). */
data class ThemeKey<T>(val name: String, val default: T? = null) {
  override fun toString() = name
}

class Theme(private val overrides: Map<ThemeKey<*>, Any?> = emptyMap()) {
  @Suppress("UNCHECKED_CAST")
  operator fun <T> get(key: ThemeKey<T>): T =
    if (key in overrides) overrides[key] as T else (key.default ?: key.name) as T

  fun patch(vararg entries: Pair<ThemeKey<*>, Any?>): Theme = Theme(overrides + entries)

  companion object { val Default = Theme() }
}

/** Editor text attribute keys used by diffs and conflicts. */
object editorScheme {
  private fun key(name: String) = ThemeKey(name, TextAttributes(name))
  val diffAdded = key("diff.added")
  val diffAddedWithBorder = key("diff.added.border")
  val diffAddedResolved = key("diff.added.resolved")
  val diffAddedWord = key("diff.added.word")
  val diffModified = key("diff.modified")
  val diffModifiedResolved = key("diff.modified.resolved")
  val diffModifiedWord = key("diff.modified.word")
  val diffDeleted = key("diff.deleted")
  val diffDeletedWithBorder = key("diff.deleted.border")
  val diffDeletedResolved = key("diff.deleted.resolved")
  val diffDeletedEmpty = key("diff.deleted.empty")
  val diffConflict = key("diff.conflict")
  val diffConflictResolved = key("diff.conflict.resolved")
}
