// Stand-in for the host editor's UI basics: applying a modifier to content, multi-slot layouts.
package noria.ui

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.wrap
import noria.NoriaContext
import noria.UiScope

/** Runs [content] with [modifier]'s handlers and data. */
fun <T> NoriaContext.withModifier(modifier: Modifier, content: NoriaContext.() -> T): T {
  var r: T? = null
  modifier.wrap("group") { r = UiScope.content() }
  @Suppress("UNCHECKED_CAST")
  return r as T
}

fun <T> withModifier(modifier: Modifier, content: NoriaContext.() -> T): T = UiScope.withModifier(modifier, content)

/** Runs every slot; the measure policy is not run (no pixels). */
fun NoriaContext.Layout(
  contents: List<(NoriaContext) -> Unit>,
  measurePolicy: (MeasureScope, List<List<Measurable>>, Constraints) -> MeasureResult,
  modifier: Modifier = Modifier,
) = modifier.wrap("layout") { contents.forEach { it(UiScope) } }
