/*
 * A change callback that settles a batch of git commands after their process has run: exit code 0
 * confirms them with the index modification time, anything else fails them.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope

import fleet.git.common.GitOutput

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

internal class ExecuteBatchChange(private val output: Ref.ObjectRef<GitOutput>, private val batch: List<GitCommand>, private val indexMTime: Long, private val executor: RepositoryCommandsExecutor) : Function1<ChangeScope, Unit> {
  override fun invoke(scope: ChangeScope) {
    // A null output also goes to failRequest, because the safe call yields null, which is not 0.
    if (output.element?.exitCode == 0) {
      confirmRequest(scope, batch, indexMTime)
    }
    else {
      failRequest(scope, batch)
    }
    // The locks are released after either branch, so no command keeps its lock.
    batch.forEach { cmd -> executor.locks = executor.locks.remove(cmd.id) }
  }
}
