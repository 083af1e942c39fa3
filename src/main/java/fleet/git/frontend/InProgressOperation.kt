package fleet.git.frontend

import fleet.git.protocol.VcsCommit

/**
 * An operation that git stopped in the middle of (read from the markers in `.git`); cli is the git
 * command that continues, skips or aborts it.
 */
sealed class InProgressOperation {
  /**
   * The commit whose message prefills the commit box while the operation is in progress.
   */
  abstract val commit: VcsCommit
  /**
   * Each subtype returns a fixed subcommand name, e.g. "cherry-pick".
   */
  abstract val cli: String

  data class Merge(override val commit: VcsCommit) : InProgressOperation() {
    override val cli: String get() = "merge"
  }

  data class CherryPick(override val commit: VcsCommit) : InProgressOperation() {
    override val cli: String get() = "cherry-pick"
  }

  data class Revert(override val commit: VcsCommit) : InProgressOperation() {
    override val cli: String get() = "revert"
  }

  /**
   * commit is the one being replayed, ontoCommit the new base; headName is the rebased branch, if
   * git recorded it.
   */
  data class Rebase(override val commit: VcsCommit, val ontoCommit: VcsCommit, val headName: String?) : InProgressOperation() {
    override val cli: String get() = "rebase"
  }
}
