/*
 * Entity interface for a directory diff tab, linking a repository to a directory, a diff target
 * and tooltip text, all mutable.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.api.FileAddress

interface GitDirectoryDiffTabEntity : LegacyEntity {
    @CascadeDeleteBy
    var repository: RepositoryEntity

    var tooltip: String
    var directory: FileAddress
    var target: GitDiffTarget
}
