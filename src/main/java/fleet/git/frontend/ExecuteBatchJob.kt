/*
 * Runs one git operation over a whole batch of commands in the git context of the executor's
 * repository, suspending until it returns.
 */
package fleet.git.frontend

import fleet.git.common.GitBinary

internal class ExecuteBatchJob(private val executor: RepositoryCommandsExecutor, private val f: suspend GitBinary.(
  List<GitCommand>) -> Unit, private val batch: List<GitCommand>) {
  suspend operator fun invoke() {
    return withGit(executor.repository) {
      f(batch)
    }
  }
}
