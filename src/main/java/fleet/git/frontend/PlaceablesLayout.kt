/*
 * Places the placeables left to right at y 0, starting at gap and advancing by each width plus
 * gap. With gap 4 and widths 10 and 20, they land at x 4 and 18.
 */
package fleet.git.frontend

import androidx.compose.ui.layout.Placeable

internal class PlaceablesLayout(
  private val gap: Int,
  private val placeables: List<Placeable>,
) : (Placeable.PlacementScope) -> Unit {
  override fun invoke(layout: Placeable.PlacementScope) {
    var xOffset = gap
    placeables.forEach {
      with(layout) { it.place(xOffset, 0) }
      xOffset += it.width + gap
    }
  }
}
