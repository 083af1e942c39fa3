package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

// GENERATED IMPLEMENTATION BY RHIZOMEDB TOOLKIT. DO NOT MODIFY THIS CODE

class GitTerminalPreprocessorGeneratedSchema : EntityFactory {
  /**
   * Each entity id gets an implementation of this schema.
   */
  override fun create(eid: Int, initialized: Boolean): Entity {
    // The schema passes itself so the instance can reach it through entitySchema.
    return GitTerminalPreprocessorGeneratedImpl(eid, initialized, this)
  }
}
