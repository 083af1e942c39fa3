/*
 * Lays out the commit action row: one Button per CommitViewAction, each followed by an 8 dp
 * Spacer, then a configure icon. The icon opens a popup placed to the right and listed top to
 * bottom, whose content is CommitSettingsMenuLambda. Clicks go through CommitActionHandler, and
 * the settings menu receives the plugin scope, repositories and settings given to this row.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.Button
import fleet.frontend.icons.IconKeys
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.impl.Runtime
import noria.ui.components.PopupDirection
import noria.ui.components.PopupPlace
import noria.ui.components.PopupPosition
import noria.ui.components.iconPopupButton
import noria.ui.events.HandlerScope

internal class CommitActionsRowLambda(
  private val actions: List<CommitViewAction>,
  private val pluginScope: PluginScope,
  private val repositories: Set<RepositoryEntity>,
  private val settings: ChangesViewSettingsEntity,
) : (RowScope) -> Unit {
  override fun invoke(rowScope: RowScope) {
    // Actions appear in list order. A spacer follows every button, including the last one, so an
    // empty list produces only the configure icon.
    for (action in actions) {
      Runtime.enterScope(rowScope, 46)
      rowScope.Button(
        text = action.name,
        enabled = action.enabled,
        onClick = Runtime.closure(arrayOf<Any?>(action), CommitActionHandler(action)) as (HandlerScope) -> Unit
      )
      Runtime.exitScope(rowScope)
      Runtime.enterScope(rowScope, 47)
      rowScope.Spacer(Modifier.width(8.dp))
      Runtime.exitScope(rowScope)
    }

    Runtime.enterScope(rowScope, 50)
    rowScope.iconPopupButton(
      icon = IconKeys.configure,
      position = PopupPosition(
        place = PopupPlace.Right,
        direction = PopupDirection.TopToBottom,
      ),
      content = Runtime.closure(
        arrayOf<Any?>(pluginScope, repositories, settings),
        CommitSettingsMenuLambda(pluginScope, repositories, settings)
      ) as (NoriaContext) -> Unit
    )
    Runtime.exitScope(rowScope)
  }
}
