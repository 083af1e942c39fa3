package fleet.git.frontend

import fleet.git.protocol.GitRef
import fleet.git.protocol.VcsCommitMeta

/**
 * HEAD as resolved from git: a branch (symbolic ref) or a detached commit; info is null while the
 * branch has no commit yet.
 */
data class GitHead(val ref: GitRef, val info: VcsCommitMeta?)
