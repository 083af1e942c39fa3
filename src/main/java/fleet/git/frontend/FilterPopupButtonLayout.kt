/*
 * Lays out a filter popup button's two slots in a row, text then icon, each slot holding exactly
 * one child. It puts 2dp before the text and between text and icon, top-aligns both, and makes the
 * row as tall as the taller child.
 */
package fleet.git.frontend

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp

import kotlin.math.max

internal object FilterPopupButtonLayout : (MeasureScope, List<List<Measurable>>, Constraints) -> MeasureResult {
  override fun invoke(scope: MeasureScope, measurables: List<List<Measurable>>, constraints: Constraints): MeasureResult {
    val textSlot = measurables[0]
    val iconSlot = measurables[1]

    val iconMeasured = iconSlot.single().measure(constraints)
    val padding = scope.run { 2.dp.roundToPx() }
    // The icon is measured first so the text gets the width left over. For example, maxWidth
    // 200px, icon 16px and padding 2px leave the text at most 200 − (16 + 4) = 180px.
    val textMeasured = textSlot.single().measure(constraints.copy(maxWidth = constraints.maxWidth - (iconMeasured.width + 2 * padding)))

    val width = padding + textMeasured.width + padding + iconMeasured.width
    return scope.layout(width, max(textMeasured.height, iconMeasured.height)) {
      var xOffset = padding
      textMeasured.place(xOffset, 0)
      xOffset += textMeasured.width + padding
      iconMeasured.place(xOffset, 0)
    }
  }
}
