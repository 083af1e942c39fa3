/*
 * Supplies a fresh result editor focus value with both flags set to false.
 */
package fleet.git.frontend

private object GitConflictResultFocusState : () -> ResultEditorFocus {
  override fun invoke(): ResultEditorFocus = ResultEditorFocus(false, false)
}
