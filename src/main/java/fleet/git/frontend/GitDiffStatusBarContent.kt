/*
 * Renders a navigation bar from the given status-bar data state, adding nothing in its trailing
 * block.
 */
package fleet.git.frontend

import androidx.compose.runtime.State
import fleet.frontend.ui.editor.EditorStatusBarData
import fleet.frontend.ui.editor.NavigationBar
import noria.NoriaContext

internal object GitDiffStatusBarContent : (NoriaContext, State<EditorStatusBarData>) -> Unit {

  override fun invoke(context: NoriaContext, statusBarDataState: State<EditorStatusBarData>) {
    context.NavigationBar(statusBarDataState) {

    }
  }
}
