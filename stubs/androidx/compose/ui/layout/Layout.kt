// Stand-in for the host editor's UI toolkit custom layouts: contents are run; measure policies are not (no pixels).
package androidx.compose.ui.layout

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.wrap
import noria.NoriaContext
import noria.UiScope

abstract class Placeable(val width: Int = 0, val height: Int = 0) {
  interface PlacementScope {
    fun Placeable.place(x: Int, y: Int) {}
    fun Placeable.placeRelative(x: Int, y: Int) {}
  }
}

interface Measurable {
  fun measure(constraints: Constraints): Placeable
}

interface MeasureResult {
  val width: Int
  val height: Int
}

interface MeasureScope : Density {
  fun layout(width: Int, height: Int, placementBlock: Placeable.PlacementScope.() -> Unit): MeasureResult {
    // Runs the placement block at once, inside layout(), while Compose runs it later in the
    // placement pass; place calls do nothing.
    UiScope.placementBlock()
    return object : MeasureResult {
      override val width = width
      override val height = height
    }
  }
}

fun interface MultiContentMeasurePolicy {
  fun MeasureScope.measure(measurables: List<List<Measurable>>, constraints: Constraints): MeasureResult
}

fun MultiContentMeasurePolicy(f: MeasureScope.(List<List<Measurable>>, Constraints) -> MeasureResult): MultiContentMeasurePolicy =
  MultiContentMeasurePolicy { m, c -> f(this, m, c) }

fun interface MeasurePolicy {
  fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult
}

/** Runs every content slot in order. */
fun Layout(contents: List<NoriaContext.() -> Unit>, modifier: Modifier = Modifier, measurePolicy: MultiContentMeasurePolicy) =
  modifier.wrap("layout") { contents.forEach { it(UiScope) } }

fun Layout(contents: List<NoriaContext.() -> Unit>, modifier: Modifier = Modifier, measurePolicy: MeasureScope.(List<List<Measurable>>, Constraints) -> MeasureResult) =
  modifier.wrap("layout") { contents.forEach { it(UiScope) } }

fun NoriaContext.Layout(contents: List<NoriaContext.() -> Unit>, modifier: Modifier = Modifier, measurePolicy: MultiContentMeasurePolicy) =
  androidx.compose.ui.layout.Layout(contents, modifier, measurePolicy)
