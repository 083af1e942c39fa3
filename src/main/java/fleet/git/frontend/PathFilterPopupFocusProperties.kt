/*
 * Focus-properties callback that makes its target unfocusable by setting canFocus to false.
 */
package fleet.git.frontend

import androidx.compose.ui.focus.FocusProperties

internal object PathFilterPopupFocusProperties : (FocusProperties) -> Unit {
    override fun invoke(focusProperties: FocusProperties) {
        focusProperties.canFocus = false
    }
}
