/*
 * Durable database entity type for git log view settings, holding one required reference to a
 * commit list settings entity, read and written through a property delegated to that attribute.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Version
import fleet.kernel.DurableEntityType

@Version("1")
data class GitLogViewSettingsEntity(override val eid: Int) : Entity {
  companion object : DurableEntityType<GitLogViewSettingsEntity>(GitLogViewSettingsEntity::class, 1, ::GitLogViewSettingsEntity) {
    val CommitListSettingsAttr = requiredRef<GitLogViewSettingsEntity, GitCommitListSettingsEntity>("commitListSettings")
  }

  var commitListSettings: GitCommitListSettingsEntity by CommitListSettingsAttr
}
