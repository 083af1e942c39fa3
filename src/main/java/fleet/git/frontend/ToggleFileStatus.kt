/*
 * Flips one file's checkbox state and applies it. Only a toggled result of Checked sets the status
 * to true.
 */
package fleet.git.frontend

import fleet.compose.theme.components.checkbox.CheckboxState

internal suspend fun toggleFileStatus(fileStatus: FileStatusEntity) {
  val newCheckboxState = fileStatus.toCheckboxState().toggle()
  val newStatus = newCheckboxState == CheckboxState.Checked
  toggleStatus(listOf(fileStatus), newStatus)
}
