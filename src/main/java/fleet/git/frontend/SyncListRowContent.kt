/*
 * Lays out the body of a sync-list row: a themed pill with the branch's presentable name and, only
 * when hasCounterpart is true, the commit count, a flexible spacer and the action button. The
 * text, fill and border colors are looked up from the theme through keys carried in opts, so one
 * class serves differently styled lists.
 */
package fleet.git.frontend

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.theme
import noria.ui.withModifier

internal class SyncListRowContent(private val model: CommitsModel,
                                  private val opts: SyncListOptions,
                                  private val cornerShape: RoundedCornerShape,
                                  private val hasCounterpart: Boolean,
                                  private val commitsCount: Long): (RowScope) -> Unit {
  override fun invoke(scope: RowScope) {
    with(scope) {
      // Background and border are applied before padding, so the padding (6dp left and right, 2dp
      // top, 3dp bottom) falls inside the pill.
      UiText(model.list.getBranch().presentable(), color = theme[opts.textColor],
             modifier = Modifier.background(theme[opts.fillColor], cornerShape).border(Thickness.regular, theme[opts.borderColor], cornerShape).padding(6.dp, 2.dp, 6.dp, 3.dp))
      if (hasCounterpart) {
        UiText("$commitsCount", color = theme[ThemeKeys.listItemTextSecondary])
        // The weight-1 spacer takes the remaining width and pushes the button to the row's
        // trailing edge.
        Spacer(Modifier.weight(1f))
        // withModifier wraps the button rendered by PullPushButtonModifier in 4dp of horizontal
        // padding.
        withModifier(Modifier.padding(horizontal = 4.dp), PullPushButtonModifier(opts))
      }
    }
  }
}
