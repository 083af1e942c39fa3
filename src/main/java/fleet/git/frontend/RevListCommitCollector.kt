/*
 * Turns text lines into commits as a two-state collector. With no message builder, a non-empty
 * line is a NUL-separated header stored into the shared CommitInfo. With a builder, lines collect
 * as the message until one ends in NUL. That line completes the commit, which is emitted, and both
 * refs are reset so the next header starts fresh.
 */
package fleet.git.frontend

import fleet.git.protocol.Oid
import fleet.git.protocol.VcsAuthor
import fleet.git.protocol.VcsCommit
import fleet.git.protocol.VcsCommitMeta
import fleet.git.protocol.VcsCommitter
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

internal class RevListCommitCollector<T>(
  private val flow: FlowCollector<VcsCommit>,
  private val messageBuilder: Ref.ObjectRef<StringBuilder?>,
  private val commitInfo: Ref.ObjectRef<CommitInfo>,
) : FlowCollector<String> {
  override suspend fun emit(value: String) {
    val commit = when {
      messageBuilder.element != null -> {
        // The trailing NUL is trimmed before appending, and each line gets a newline, so the
        // message always ends with one.
        messageBuilder.element?.append(value.trimEnd('\u0000'))?.append("\n")
        when {
          value.endsWith('\u0000') -> {
            val info = commitInfo.element
            val author = VcsAuthor(info.name!!, info.email!!)
            // Splits at the first blank line, so the lines "Fix bug", "" and "Details" plus NUL
            // give subject "Fix bug" and body "Details\n", and a message with no blank line gets
            // an empty body.
            val messageParts = messageBuilder.element.toString().split("\n\n", limit = 2)
            val meta = VcsCommitMeta(
              messageParts.getOrElse(0) { "" },
              messageParts.getOrElse(1) { "" },
              author,
              info.timestamp!!,
              info.committer!!,
              info.commit!!,
            )
            val commit = VcsCommit(info.commit!!, info.short!!, info.parents!!, meta)
            commitInfo.element = CommitInfo()
            messageBuilder.element = null
            commit
          }
          else -> null
        }
      }
      else -> when (value.isNotEmpty()) {
        true -> {
          // Header fields are NUL-separated in order: hash, short hash, space-separated parents,
          // name, email, timestamp, committer name, email and timestamp.
          val infos = value.split('\u0000')
          commitInfo.element.commit = Oid(infos[0])
          commitInfo.element.short = infos[1]
          commitInfo.element.parents = infos[2].split(' ').filter { it.isNotBlank() }.map { Oid(it) }
          commitInfo.element.name = infos[3]
          commitInfo.element.email = infos[4]
          // Author and committer timestamps that fail to parse become 0.
          commitInfo.element.timestamp = infos[5].toLongOrNull() ?: 0
          commitInfo.element.committer = VcsCommitter(infos[6], infos[7], infos[8].toLongOrNull() ?: 0)
          messageBuilder.element = StringBuilder()
          null
        }
        else -> null
      }
    }
    if (commit != null) {
      flow.emit(commit)
    }
  }
}
