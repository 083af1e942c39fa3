// Stand-in for the host editor's 2D graphics library: fonts measure text by character count; drawn text lines become text nodes, nothing else is drawn.
package org.jetbrains.skia

import org.jetbrains.skia.impl.Managed

/** Font of [size] points; every character is [charWidth] wide. */
class Font(val size: Float = 13f) : Managed() {
  val charWidth: Float get() = size * 0.6f
  fun measureTextWidth(text: String): Float = text.length * charWidth
}

/** A shaped single line of text. */
class TextLine(val text: String, val font: Font) : Managed() {
  val width: Float get() = font.measureTextWidth(text)
  val height: Float get() = font.size * 1.2f
}

class Paint : Managed() {
  var color: Int = 0xff000000.toInt()
  var strokeWidth: Float = 0f
  var isStroke: Boolean = false
    private set
  var isAntiAlias: Boolean = true
  fun setStroke(value: Boolean): Paint { isStroke = value; return this }
}

/**
 * Only drawTextLine acts here; Skia also draws lines and rectangles, and translates.
 */
class Canvas : Managed() {
  fun drawTextLine(line: TextLine, x: Float, y: Float, paint: Paint) { noria.UiTree.node("text", line.text) }
  fun drawLine(x0: Float, y0: Float, x1: Float, y1: Float, paint: Paint) {}
  fun drawRect(l: Float, t: Float, r: Float, b: Float, paint: Paint) {}
  fun translate(dx: Float, dy: Float) {}
}
