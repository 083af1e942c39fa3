/*
 * Private suspending wrapper that only awaits updateConflictBaseResultDiff, adding no logic.
 */
package fleet.git.frontend

private suspend fun updateConflictBaseResultDiffJob() {
  updateConflictBaseResultDiff()
}
