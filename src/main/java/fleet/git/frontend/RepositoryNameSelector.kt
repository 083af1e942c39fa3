/*
 * Labels each repository in the list by its worktree's name.
 */
package fleet.git.frontend

import fleet.api.name

internal object RepositoryNameSelector : Function1<RepositoryEntity, String> {
  override fun invoke(r: RepositoryEntity): String = r.worktree.name
}
