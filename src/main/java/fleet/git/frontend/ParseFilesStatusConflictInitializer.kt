/*
 * Fills a new ConflictEntity from a parsed status entry, linking repository and address and taking
 * the conflict sides from the entry.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import fleet.git.protocol.ProtocolStatusEntry

internal class ParseFilesStatusConflictInitializer(
  private val repository: RepositoryEntity,
  private val address: FileAddress,
  private val entry: fleet.git.protocol.ProtocolStatusEntry,
) : (ConflictEntity) -> Unit {
  override fun invoke(entity: ConflictEntity) {
    entity.repository = repository
    entity.address = address
    // Requires a Conflict entry; any other kind of entry throws ClassCastException here.
    entity.sides = (entry as fleet.git.protocol.ProtocolStatusEntry.Conflict).conflict
  }
}
