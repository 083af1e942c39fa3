/*
 * Defines a commit as a stored ref entity, indexed by its object id, with a short id, parent ids,
 * a parents-loaded flag and optional metadata. It resolves to itself and uses the short id for
 * display and ref conversion.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Indexed
import fleet.git.protocol.GitRef
import fleet.git.protocol.Oid
import fleet.git.protocol.VcsCommitMeta

interface GitCommitEntity : GitRefEntity {
  @Indexed
  var id: Oid

  var short: String

  var parentCommitIds: List<Oid>

  var parentsLoaded: Boolean

  var meta: VcsCommitMeta?

  override fun commit(): GitCommitEntity? = this

  override fun presentable(): String {
    return short
  }

  override fun asRef(): GitRef.Commit {
    return GitRef.Commit(id, short)
  }
}
