// Stand-in for the host editor's culling layout: measured once with unbounded constraints, placement runs.
package fleet.compose.foundation.culling.layout

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import noria.NoriaContext
import noria.UiScope

fun NoriaContext.CullingLayout(modifier: Modifier = Modifier, measure: MeasureScope.(Constraints) -> MeasureResult) {
  UiScope.measure(Constraints(maxWidth = 0, maxHeight = 0))
}
