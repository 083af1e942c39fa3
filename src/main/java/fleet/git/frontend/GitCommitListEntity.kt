package fleet.git.frontend

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.takeIfExists

import fleet.git.protocol.GitRef

interface GitCommitListEntity : LegacyEntity {
    /**
     * Deleting the repository entity also deletes this commit list, matching CascadeDeleteBy =
     * true in the registrar's repository declaration.
     */
    @CascadeDeleteBy
    var repository: RepositoryEntity
    var presentation: CommitGraphLinearPresentation
    var loadingCommits: Boolean
    var ref: GitRefEntity?
    var pathFilter: GitPathFilter
    var authorFilter: GitAuthorFilter
    var textFilter: String
    var commitHint: GitRef.Commit?

    // falls back to the repository head when no ref is set or it no longer exists
    fun refOrHead(): GitRefEntity = ref?.let { takeIfExists(it) } ?: repository.head
}
