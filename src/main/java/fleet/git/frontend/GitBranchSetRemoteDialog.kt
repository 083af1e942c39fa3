/*
 * Dialog entity holding a repository, marked CascadeDeleteBy, and a VcsBranch.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.CascadeDeleteBy
import fleet.frontend.layout.DialogEntity
import fleet.git.protocol.VcsBranch

interface GitBranchSetRemoteDialog : DialogEntity {
    @CascadeDeleteBy
    var repository: RepositoryEntity
    var branch: VcsBranch
}
