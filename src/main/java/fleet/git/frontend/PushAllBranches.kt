/*
 * Pairs each repository whose current branch is found with its push option and pushes them all at
 * once in the scope's window.
 */
package fleet.git.frontend

import fleet.frontend.layout.WindowEntity
import noria.model.LookupScope
import noria.model.Requirement

fun pushAllBranches(windowEntity: Requirement<WindowEntity>): suspend (LookupScope, Collection<RepositoryEntity>) -> Unit {
  return { scope, repositories ->
    val items = repositories.mapNotNull {
      val head = it.head
      if (head is GitBranchEntity) {
        val branch = it.findBranch(head.refname)
        if (branch != null) {
          it to getBranchPushOption(it, branch)
        }
        else null
      }
      else null
    }
    pushAll(scope.getValue(windowEntity), items)
  }
}
