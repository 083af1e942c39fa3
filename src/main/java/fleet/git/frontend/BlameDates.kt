/*
 * Uses cacheLineInfo to build a string-keyed map of text lines from the short timestamp and the UI
 * font.
 */
package fleet.git.frontend

import noria.NoriaContext
import org.jetbrains.skia.Font
import org.jetbrains.skia.TextLine

private class BlameDates(
  private val uiFont: Font,
  private val blame: GitBlameEntity,
) : (NoriaContext) -> Map<String, TextLine> {
  override fun invoke(context: NoriaContext): Map<String, TextLine> {
    return cacheLineInfo(uiFont, blame) {
      it.shortTimestamp
    }
  }
}
