/*
 * Branch comparator that puts a main branch first, then the most recently updated branch, then
 * sorts by refname ignoring case.
 */
package fleet.git.frontend

import fleet.git.protocol.VcsBranch

internal object BranchOrder : (VcsBranch, VcsBranch) -> Int {
  override fun invoke(left: VcsBranch, right: VcsBranch): Int =
    when {
      GitRefNames.isMainBranch(left.presentable()) -> -1
      GitRefNames.isMainBranch(right.presentable()) -> 1
      // The operands are reversed so that a larger updateSec sorts first, e.g. 200 before 100.
      left.updateSec != right.updateSec -> right.updateSec.compareTo(left.updateSec)
      else -> left.refname.compareTo(right.refname, ignoreCase = true)
    }
}
