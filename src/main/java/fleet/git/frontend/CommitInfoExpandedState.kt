package fleet.git.frontend

// The commit body starts out collapsed.
internal object CommitInfoExpandedState : Function0<Boolean> {
  /**
   * Initial value for the expanded cell.
   */
  override fun invoke(): Boolean {
    return false
  }
}
