package fleet.git.protocol

import kotlinx.serialization.Serializable

/**
 * Serialized by constant name, so renaming a constant changes the serialized form.
 */
@Serializable
enum class VcsBranchType { Local, Remote }

/** The upstream of a branch: remote "origin", branch "main", ref "refs/remotes/origin/main". */
@Serializable
data class VcsRemoteBranch(val remoteName: String, val branchName: String, val ref: String)

/**
 * A branch as `git for-each-ref` shows it. [ahead]/[behind] count commits against the upstream
 * (without one, ahead counts commits that no remote branch has); [updateSec] is the tip's commit time.
 */
@Serializable
data class VcsBranch(
  val refname: String,
  val type: VcsBranchType,
  val oid: Oid,
  val shortOid: String,
  val remote: VcsRemoteBranch? = null,
  val ahead: Long = 0,
  val behind: Long = 0,
  val updateSec: Long = 0,
)
