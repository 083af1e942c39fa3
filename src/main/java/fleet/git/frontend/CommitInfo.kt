/*
 * Mutable holder that collects one commit's header fields while its message is still being read;
 * every field starts as null.
 */
package fleet.git.frontend

import fleet.git.protocol.Oid
import fleet.git.protocol.VcsCommitter

internal class CommitInfo(
  var commit: Oid? = null,
  var short: String? = null,
  var parents: List<Oid>? = null,
  var name: String? = null,
  var email: String? = null,
  var timestamp: Long? = null,
  var committer: VcsCommitter? = null,
)
