/*
 * Renders a row made of an expand/collapse chevron button, a 4dp gap and a fixed 28dp inner row
 * that delegates the branch label, count and action button to SyncListRowContent. The button
 * compares the expandList snapshot with the state cell and writes its inverse through
 * ExpandToggleHandler, so the caller must pass the updated value back in for the chevron to flip.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.GhostButton
import fleet.frontend.icons.IconKeys
import noria.StateCell

internal class ExpandRowContent(private val expandList: Boolean,
                                private val model: CommitsModel,
                                private val expandListState: StateCell<Boolean>,
                                private val opts: SyncListOptions,
                                private val cornerShape: RoundedCornerShape,
                                private val hasCounterpart: Boolean,
                                private val commitsCount: Long): (RowScope) -> Unit {
  override fun invoke(scope: RowScope) {
    with(scope) {
      // The button is disabled while model.commits is empty. chevronDown marks the expanded state
      // and chevronRight the collapsed one.
      GhostButton(icon = if (expandList) IconKeys.chevronDown else IconKeys.chevronRight, enabled = model.commits.size > 0,
                  onClick = ExpandToggleHandler(expandListState, expandList))
      Spacer(Modifier.width(4.dp))

      Row(modifier = Modifier.height(28.dp),
          verticalAlignment = Alignment.CenterVertically,
          horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The content lambda is called directly with this inner RowScope, so its weight modifiers
        // share out this row's width.
        SyncListRowContent(model, opts, cornerShape, hasCounterpart, commitsCount).invoke(this)
      }
    }
  }
}
