/*
 * Renders the diff tab's deltas through deltasView, with changed deltas first and amended ones
 * after, and expansion state taken from the tab. Each delta's header is a plaque carrying the file
 * status found by its path, or null if none. Its body is either a conflict view or the renderer
 * passed in.
 */
package fleet.git.frontend

import androidx.compose.ui.unit.Dp
import com.jetbrains.rhizomedb.Entity
import fleet.api.FileAddress
import fleet.common.settings.querySettingsKey
import fleet.diff.frontend.GitDiffDeltaFocusElement
import fleet.diff.frontend.deltasView
import fleet.diff.frontend.path
import fleet.git.protocol.GitFileStatus
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.StateCell

internal class GitDeltasContent(
  private val changedDeltas: List<GitChangesDelta>,
  private val amendedDeltas: List<GitDelta>,
  private val diffTab: GitDiffTabEntity,
  private val deltaFocusedElement: StateCell<GitDiffDeltaFocusElement?>,
  private val pluginScope: PluginScope,
  private val changesByFileAddress: HashMap<FileAddress, FileStatusEntity>,
  private val simpleDeltasRenderer: NoriaContext.(GitDelta, Entity, StateCell<GitDiffDeltaFocusElement?>?, Dp) -> Unit,
) : (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    context.deltasView(
      allDeltas = changedDeltas + amendedDeltas,
      diffTab = diffTab,
      expandedKey = diffTab.expandedMap,
      deltaFocusedElement = deltaFocusedElement,
      header = { delta, color ->
        plaque(
          pluginScope = pluginScope,
          delta = delta,
          fileStatus = changesByFileAddress[delta.path],
          fillColor = color
        )
      },
      content = { delta, entity, focusElement, yoff ->
        if (delta.status == GitFileStatus.Conflict && querySettingsKey(GitSettingsKeys.enable3WayDiffView)) {
          // Conflicted deltas get the three-way view only while the enable3WayDiffView setting is
          // on.
          renderConflict(pluginScope, delta.path, focusElement, yoff)
        }
        else {
          // All other deltas, and conflicts while the setting is off, go to the renderer passed
          // in.
          simpleDeltasRenderer(delta, entity, focusElement, yoff)
        }
      }
    )
  }
}
