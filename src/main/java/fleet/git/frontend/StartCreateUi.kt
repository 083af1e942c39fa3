/*
 * A suspending entry point that only delegates to createUi.
 */
package fleet.git.frontend

internal suspend fun startCreateUi() {
  createUi()
}
