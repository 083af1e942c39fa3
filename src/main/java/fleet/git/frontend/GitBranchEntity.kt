/*
 * Describes a Git branch as a database entity with an indexed refname, a local flag, and an
 * optional remote branch and commit. It presents itself as a symbolic ref that points at its
 * commit's ref.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Indexed

import fleet.git.protocol.GitRef

interface GitBranchEntity : GitRefEntity {

  @Indexed
  var refname: String

  var local: Boolean

  var remote: GitRemoteBranch?

  var commit: GitCommitEntity?

  override fun commit(): GitCommitEntity? = commit

  override fun presentable(): String = refname.stripRefsPrefix()

  override fun asRef(): GitRef.Symbolic =
    GitRef.Symbolic(refname, commit?.asRef())
}
