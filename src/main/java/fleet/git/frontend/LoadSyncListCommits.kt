package fleet.git.frontend

import fleet.git.protocol.GitRef
import fleet.git.protocol.VcsGraphQuery

suspend fun loadSyncListCommits(source: GitCommitListEntity, destination: GitCommitListEntity?) {
    val src = source.getBranch()
    val dest = destination?.getBranch()
    // With a destination commit, the range is taken from destination to source, so it lists commits on
    // the source that the destination lacks.
    val query = if (src.commit() != null && dest?.commit() != null) {
        VcsGraphQuery(
          ref = GitRef.Diff(dest.commit()!!.presentable(), src.commit()!!.presentable()),
        )
    }
    else if (src.commit() != null) {
        // Without a destination, "--not --remotes" lists commits on the source that no remote
        // branch contains.
        VcsGraphQuery(
          ref = src.asRef(),
          additionalArgs = listOf("--not", "--remotes"),
        )
    }
    else {
        // A branch with no commit has nothing to list, so nothing is loaded.
        null
    }

    if (query != null) {
        // Long.MAX_VALUE removes the count limit.
        loadCommits(source, Long.MAX_VALUE) { query }
    }
}
