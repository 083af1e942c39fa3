/*
 * Focus-properties callback that makes whatever it is applied to unfocusable.
 */
package fleet.git.frontend

import androidx.compose.ui.focus.FocusProperties

private object DisableFocusProperties: (FocusProperties) -> Unit {
  override fun invoke(focusProperties: FocusProperties) {
    focusProperties.canFocus = false
  }

}
