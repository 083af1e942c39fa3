package fleet.git.frontend

import fleet.git.protocol.VcsBranch
import noria.model.LookupScope

// Push applies to branches without a remote, or with outgoing commits and nothing incoming
val branchPushFilter: (LookupScope, RepositoryEntity, VcsBranch) -> Boolean = { _, _, branch ->
  branch.remote == null ||
  ((branch.ahead > 0 && branch.behind == 0L))
}
