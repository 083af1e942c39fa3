package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity

// GENERATED IMPLEMENTATION BY RHIZOMEDB TOOLKIT. DO NOT MODIFY THIS CODE

/**
 * The entity has no attributes; only its type is stored.
 */
class GitTerminalPreprocessorGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  val entitySchema: GitTerminalPreprocessorGeneratedSchema,
) : BaseEntity(eid, GitTerminalPreprocessor::class, initialized), GitTerminalPreprocessor
