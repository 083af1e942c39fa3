/*
 * Passes a commit-message triple only when its repository set is non-empty.
 */
package fleet.git.frontend

internal val UpdateCommitMessageFilter: (Triple<CommitSettings, Set<RepositoryEntity>, List<InProgressOperation?>>) -> Boolean =
  { (_, repositories, _) ->
      repositories.isNotEmpty()
  }
