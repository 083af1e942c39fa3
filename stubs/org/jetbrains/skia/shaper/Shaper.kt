// Stand-in for the host editor's text shaper: lines are shaped by character count.
package org.jetbrains.skia.shaper

import org.jetbrains.skia.Font
import org.jetbrains.skia.TextLine
import org.jetbrains.skia.impl.Managed

class Shaper private constructor() : Managed() {
  fun shapeLine(text: String, font: Font): TextLine = TextLine(text, font)

  companion object {
    // Allocates no native shaper, unlike Skia.
    fun makeShapeDontWrapOrReorder(): Shaper = Shaper()
  }
}
