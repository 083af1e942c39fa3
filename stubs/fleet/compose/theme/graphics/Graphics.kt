// Stand-in for the host editor's colour helpers.
package fleet.compose.theme.graphics

import androidx.compose.ui.graphics.Color

fun Color.applyAlpha(alpha: Float): Color = copy(alpha = (this.alpha * alpha).coerceIn(0f, 1f))
