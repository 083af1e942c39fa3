package fleet.git.frontend

import androidx.compose.ui.graphics.Color
import fleet.frontend.ui.triggers.GitActionId
import noria.model.ThemeKey

/**
 * How a sync list's header looks (its branch tag's colours) and the action its button runs.
 */
data class SyncListOptions(
  val fillColor: ThemeKey<Color>,
  val textColor: ThemeKey<Color>,
  val borderColor: ThemeKey<Color>,
  val buttonLabel: String,
  val buttonTrigger: GitActionId,
)
