// Stand-in for the host editor's UI toolkit foundation: canvases, backgrounds, clicks and scroll state.
package androidx.compose.foundation

import androidx.compose.foundation.shape.RectangleShape
import androidx.compose.foundation.shape.Shape
import androidx.compose.ui.ClickModifier
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.wrap
import noria.NoriaContext

/** No pixels: the draw code runs and the texts it draws become "text" nodes of the canvas. */
fun Canvas(modifier: Modifier, onDraw: DrawScope.() -> Unit) = modifier.wrap("canvas") { object : DrawScope {}.onDraw() }
fun NoriaContext.Canvas(modifier: Modifier, onDraw: DrawScope.() -> Unit) = androidx.compose.foundation.Canvas(modifier, onDraw)

/**
 * Returns the modifier unchanged; in Compose this paints a background.
 */
fun Modifier.background(color: Color, shape: Shape = RectangleShape): Modifier = this
fun Modifier.background(brush: Brush, shape: Shape = RectangleShape, alpha: Float = 1f): Modifier = this
fun Modifier.border(width: Dp, color: Color, shape: Shape = RectangleShape): Modifier = this
fun Modifier.focusGroup(): Modifier = this
fun Modifier.focusable(enabled: Boolean = true): Modifier = this

fun Modifier.onClick(enabled: Boolean = true, onClick: () -> Unit): Modifier =
  if (enabled) then(ClickModifier("click") { onClick() }) else this

class ScrollState(initial: Int = 0) {
  var value: Int = initial
    private set
}

fun rememberScrollState(initial: Int = 0): ScrollState = androidx.compose.runtime.remember { ScrollState(initial) }
