package fleet.git.frontend

import fleet.git.protocol.VcsBranch

internal object BranchOrder : (VcsBranch, VcsBranch) -> Int {
  /**
   * Main branch first, then the most recently updated, then refname ignoring case.
   */
  override fun invoke(p1: VcsBranch, p2: VcsBranch): Int =
    when {
      GitRefNames.isMainBranch(p1.presentable()) -> -1
      GitRefNames.isMainBranch(p2.presentable()) -> 1
      p1.updateSec != p2.updateSec -> p2.updateSec.compareTo(p1.updateSec)
      else -> p1.refname.compareTo(p2.refname, ignoreCase = true)
    }
}
