// Stand-in for the host editor's text specs: named text styles; fonts measure by char count.
package fleet.compose.theme.text

import noria.NoriaContext
import noria.ReadScope
import noria.model.Theme
import noria.model.ThemeKey
import org.jetbrains.skia.Font

data class FontSpec(val family: String = "default", val size: Float = 13f)

data class TextSpec(val name: String, val size: Float = 13f, val semiBold: Boolean = false) {
  val fontSpec: FontSpec get() = FontSpec(name, size)
}

enum class NoriaParagraphStyle {
  OneLine, Multiline;
  companion object {
    val oneLine = OneLine
    val multiline = Multiline
  }
}

fun Theme.textSpec(key: ThemeKey<TextSpec>): TextSpec = get(key)
fun ReadScope.textSpec(key: ThemeKey<TextSpec>): TextSpec = fleet.compose.theme.LocalTheme.current[key]

/**
 * The family is ignored here and only the size is used, while the host editor picks fonts by
 * family.
 */
fun findFont(spec: FontSpec): Font = Font(spec.size)
fun NoriaContext.findFont(spec: FontSpec): Font = Font(spec.size)
