/*
 * Labels a branch for display, adding a "* " prefix when its oid matches the head commit's id.
 */
package fleet.git.frontend

import fleet.git.protocol.VcsBranch

class BranchLabel(private val repository: RepositoryEntity) : (VcsBranch) -> String {
  override fun invoke(b: VcsBranch): String {
    val headStar = if (b.oid == repository.head.commit()?.id) {
      "* "
    }
    else {
      ""
    }
    return headStar + b.presentable()
  }
}
