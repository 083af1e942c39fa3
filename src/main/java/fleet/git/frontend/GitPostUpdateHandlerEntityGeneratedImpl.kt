/*
 * Implements the handler entity by storing its provider callback in the database attribute whose
 * id the schema carries, reading and writing it through RTget and RTset.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.frontend.notifications.NotificationButton
import fleet.git.protocol.GitRef

class GitPostUpdateHandlerEntityGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: GitPostUpdateHandlerEntityGeneratedSchema,
) : BaseEntity(eid, GitPostUpdateHandlerEntity::class, initialized), GitPostUpdateHandlerEntity {
  /**
   * Reading casts the stored value back to the function type, but on the JVM its parameter and
   * return types are erased and not checked at runtime.
   */
  override var provider: (RepositoryEntity, GitRef.Diff) -> List<NotificationButton>
    get() = RTget(entitySchema.providerAttr) as (RepositoryEntity, GitRef.Diff) -> List<NotificationButton>
    set(value) {
      RTset(entitySchema.providerAttr, value)
    }
}
