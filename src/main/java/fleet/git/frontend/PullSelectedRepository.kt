/*
 * Pulls just the given repository by wrapping it in a one-element list.
 */
package fleet.git.frontend

import fleet.git.protocol.VcsBranch
import noria.model.LookupScope

suspend fun pullSelectedRepository(scope: LookupScope, repository: RepositoryEntity, branch: VcsBranch) {
  pull(listOf(repository))
}
