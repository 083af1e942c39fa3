/*
 * Detects the worktree's git user and logs when it is first set or has changed, then collects the
 * host's author flow in chunks into the repository.
 */
package fleet.git.frontend

import fleet.git.common.GitHostService
import fleet.util.async.chunked

suspend fun watchGitAuthors(
  repository: RepositoryEntity,
  vcsApi: GitHostService,
) {
  val user = detectGitUser(repository.worktree)
  if (repository.gitUser == null && user != null) {
    GitWatcher.logger.info { "Set git user to $user" }
  }
  else if (repository.gitUser != user) {
    GitWatcher.logger.info { "Git user changed from ${repository.gitUser} to $user" }
  }
  vcsApi.authors(repository.worktree.path)
    .chunked(AuthorsIdentity)
    .collect(AuthorsCollector(repository, user))
}
