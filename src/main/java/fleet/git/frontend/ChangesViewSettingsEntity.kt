/*
 * Durable database entity for changes-view settings. Grouping settings are required and commit
 * settings are optional, and each is stored through its serializer and accessed by delegating to a
 * companion attribute.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.Version
import fleet.kernel.DurableEntityType

@Version("1")
data class ChangesViewSettingsEntity(override val eid: Int) : Entity {
  var groupBySettings: GroupBySettings by groupBySettingsAttr
  var commitSettings: CommitSettings? by commitSettingsAttr

  companion object : DurableEntityType<ChangesViewSettingsEntity>(ChangesViewSettingsEntity::class, 1, ::ChangesViewSettingsEntity) {
    val groupBySettingsAttr = requiredValue("groupBySettings", GroupBySettings.serializer())
    val commitSettingsAttr = optionalValue("commitSettings", CommitSettings.serializer())
  }
}
