// Stand-in for the host editor's AI theme keys.
package fleet.compose.theme.ai

import androidx.compose.ui.graphics.Color
import noria.model.ThemeKey

object AiThemeKeys {
  val aiIconBackground = ThemeKey("ai.icon.background", Color(0xffeeddff))
}
