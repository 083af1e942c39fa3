/*
 * Private suspending wrapper that only awaits updateAmendState, adding no logic.
 */
package fleet.git.frontend

private suspend fun updateAmendStateJob() {
  updateAmendState()
}
