/*
 * Holds the ten attribute ids found at registration and serves as the entity factory: create wraps
 * a given eid and initialized flag in a GitConflictDiffEntityGeneratedImpl whose properties read
 * and write through these ids.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

/**
 * Holds the attribute ids resolved at registration; every entity shares this schema instance.
 */
class GitConflictDiffEntityGeneratedSchema(
  val conflictAttr: Long,
  val leftEditorAttr: Long,
  val baseEditorAttr: Long,
  val rightEditorAttr: Long,
  val resultEditorAttr: Long,
  val baseDiffAttr: Long,
  val resultDiffAttr: Long,
  val fragmentsMetaAttr: Long,
  val resolvedFragmentsAttr: Long,
  val partEditorAttr: Long
) : EntityFactory {
  override fun create(eid: Int, initialized: Boolean): Entity {
    return GitConflictDiffEntityGeneratedImpl(eid = eid, initialized = initialized, entitySchema = this)
  }
}
