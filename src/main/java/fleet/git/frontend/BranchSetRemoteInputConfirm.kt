/*
 * Adapts the text input's two-argument confirm callback to onConfirm and ignores the entered
 * string.
 */
package fleet.git.frontend

import noria.ui.events.HandlerScope

internal class BranchSetRemoteInputConfirm(
  private val onConfirm: (HandlerScope) -> Unit,
) : (HandlerScope, String) -> Unit {
  override fun invoke(scope: HandlerScope, second: String) {
    onConfirm(scope)
  }
}
