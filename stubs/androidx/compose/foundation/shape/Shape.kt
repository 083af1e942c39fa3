// Stand-in for the host editor's UI toolkit shapes: plain values.
package androidx.compose.foundation.shape

import androidx.compose.ui.unit.Dp

interface Shape

data class RoundedCornerShape(val radius: Dp) : Shape

object RectangleShape : Shape
