/*
 * Creates or reuses commit and branch entities inside a rhizomedb change scope and formats ref
 * names for display. Lookups by commit id or refname keep only matches from the given repository.
 * upsertBranch creates the branch's commit through upsertCommit only when the branch itself is
 * new. loadBranch first checks existing entities, then falls back to the repository's
 * GitBranchesState snapshot.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookup
import com.jetbrains.rhizomedb.lookupOne

import fleet.git.protocol.GitRef
import fleet.git.protocol.Oid
import fleet.git.protocol.VcsBranch
import fleet.git.protocol.VcsBranchType
import fleet.git.protocol.VcsCommitMeta
import fleet.git.protocol.VcsRemoteBranch

fun ChangeScope.upsertCommit(
  repository: RepositoryEntity,
  id: Oid,
  short: String,
  parents: List<Oid>? = null,
  meta: VcsCommitMeta? = null,
): GitCommitEntity {
  // A new commit starts with no parents and parentsLoaded false, so a later call can still supply
  // the parents.
  val commit = repository.findCommit(id) ?: new(GitCommitEntity::class) {
    this.id = id
    this.short = short
    this.repository = repository
    this.parentsLoaded = false
    this.parentCommitIds = emptyList()
  }

  if (meta != null) {
    commit.meta = meta
  }
  // Parents are written once: after parentsLoaded is true, later parent lists are ignored, while
  // meta is overwritten whenever one is given.
  if (!commit.parentsLoaded && parents != null) {
    commit.parentCommitIds = parents
    commit.parentsLoaded = true
  }
  return commit
}

/**
 * Parents that are not loaded give an empty list, so this reads false until they are.
 */
val GitCommitEntity.isMergeCommit: Boolean
  get() = parentCommitIds.size > 1

val GitCommitEntity.previous: Oid?
  get() = parentCommitIds.firstOrNull()

fun RepositoryEntity.findCommit(oid: Oid): GitCommitEntity? {
  return lookup(GitCommitEntity::id, oid).firstOrNull { it.repository == this }
}

fun GitRemoteBranch.presentable(): String {
  return "$remoteName/$branchName"
}

val VcsBranch.local: Boolean
  get() = type == VcsBranchType.Local

fun VcsBranch.presentable(): String {
  return refname.stripRefsPrefix()
}

fun VcsRemoteBranch.presentable(): String {
  return ref.stripRefsPrefix()
}

fun String.stripRefsPrefix(): String {
  // Both prefixes are tried in turn, e.g. "refs/remotes/origin/main" gives "origin/main" and
  // "refs/heads/main" gives "main".
  return removePrefix("refs/heads/").removePrefix("refs/remotes/")
}

val GitBranchEntity.upstreamName: String?
  get() = remote?.ref?.stripRefsPrefix()

fun ChangeScope.upsertBranch(
  repository: RepositoryEntity,
  name: String,
  commit: GitRef.Commit?,
  local: Boolean,
  commitMeta: VcsCommitMeta? = null,
  remote: GitRemoteBranch? = null,
): GitBranchEntity {
  // An existing branch keeps its local flag and commit; only remote is replaced, and only when
  // non-null.
  val branch = lookup(GitBranchEntity::refname, name).firstOrNull { it.repository == repository }
               ?: new(GitBranchEntity::class) {
                 this.refname = name
                 this.repository = repository
                 this.local = local
                 this.commit = commit?.let { upsertCommit(repository, it.oid, it.short, meta = commitMeta) }
               }
  if (remote != null) {
    branch.remote = remote
  }
  return branch
}

fun ChangeScope.loadBranch(
  repository: RepositoryEntity,
  refname: String,
): GitBranchEntity? {
  val existing = lookup(GitBranchEntity::refname, refname).firstOrNull { it.repository == repository }
  if (existing != null) return existing
  // Returns null only when neither an entity nor the snapshot has this refname.
  val branch = repository.findBranch(refname) ?: return null
  return upsertBranch(repository, branch.refname, commit = GitRef.Commit(branch.oid, branch.shortOid), local = branch.local, remote = branch.remote?.let { GitRemoteBranch(it) })
}

fun RepositoryEntity.branches(): List<VcsBranch> {
  return lookupOne(GitBranchesState::repository, this)?.branches ?: emptyList()
}

fun RepositoryEntity.remoteBranches(): List<VcsBranch> {
  return branches().filter { !it.local }
}

fun RepositoryEntity.findLocalBranch(name: String): VcsBranch? {
  return findBranch("refs/heads/$name")
}

fun RepositoryEntity.findBranch(refname: String): VcsBranch? {
  val state = lookupOne(GitBranchesState::repository, this)
  // The map gives the branch's position in the branches list; a missing state or refname gives
  // null.
  val index = state?.refnameToIndex?.get(refname) ?: return null
  return state.branches[index]
}
