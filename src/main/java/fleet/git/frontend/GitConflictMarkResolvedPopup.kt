/*
 * Entity for a conflict diff's mark-resolved popup and its closed flag.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity

interface GitConflictMarkResolvedPopup : LegacyEntity {
    @CascadeDeleteBy
    var conflict: GitConflictDiffEntity

    var closed: Boolean
}
