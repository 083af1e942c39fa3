/*
 * Admits local branches only when they track a remote, and admits all other branches.
 */
package fleet.git.frontend

internal val isEligibleBranch: IsEligible = { lookupScope, repository, branch ->
  when {
    branch.local -> branch.remote != null
    else -> true
  }
}
