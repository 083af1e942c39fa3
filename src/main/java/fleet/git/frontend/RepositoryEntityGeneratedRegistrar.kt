/*
 * Declares the repository entity's schema, made up of two supertypes and eight attributes under
 * fixed names. It first binds any attribute that already exists, then declares them all, and
 * finally reads back the ids and hands them to the schema object. Flags set here determine how the
 * store treats each property: whether it is optional, whether it references another entity, and
 * whether it is unique.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

// GENERATED IMPLEMENTATION BY RHIZOMEDB TOOLKIT. DO NOT MODIFY THIS CODE

object RepositoryEntityGeneratedRegistrar : SchemaRegistrar {
  /**
   * Registers the supertypes, binds attributes that already exist, declares the rest and returns
   * the factory holding the attribute ids.
   */
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    // LegacyEntity and the repository interface become the supertypes of the registered type.
    this.RTsuperclass(LegacyEntity::class)
    this.RTsuperclass(RepositoryEntity::class)
    // This binding happens only when the attribute is already present; otherwise the let is
    // skipped and the declaration below creates the attribute.
    RTfindAttribute(RepositoryEntity::authors)?.let { RTaddPropertyToAttribute(it, RepositoryEntity::authors) }
    RTfindAttribute(RepositoryEntity::belongsToAWorkspaceRoot)?.let { RTaddPropertyToAttribute(it, RepositoryEntity::belongsToAWorkspaceRoot) }
    RTfindAttribute(RepositoryEntity::dotGitPath)?.let { RTaddPropertyToAttribute(it, RepositoryEntity::dotGitPath) }
    RTfindAttribute(RepositoryEntity::gitUser)?.let { RTaddPropertyToAttribute(it, RepositoryEntity::gitUser) }
    RTfindAttribute(RepositoryEntity::head)?.let { RTaddPropertyToAttribute(it, RepositoryEntity::head) }
    RTfindAttribute(RepositoryEntity::inProgressOperation)?.let { RTaddPropertyToAttribute(it, RepositoryEntity::inProgressOperation) }
    RTfindAttribute(RepositoryEntity::remotes)?.let { RTaddPropertyToAttribute(it, RepositoryEntity::remotes) }
    RTfindAttribute(RepositoryEntity::worktree)?.let { RTaddPropertyToAttribute(it, RepositoryEntity::worktree) }
    // Authors, belongsToAWorkspaceRoot and dotGitPath are declared as required plain values, with
    // only the seventh flag set.
    this.RTdeclareAttribute(RepositoryEntity::authors, "fleet.git.frontend.RepositoryEntity/authors", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    this.RTdeclareAttribute(RepositoryEntity::belongsToAWorkspaceRoot, "fleet.git.frontend.RepositoryEntity/belongsToAWorkspaceRoot", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    this.RTdeclareAttribute(RepositoryEntity::dotGitPath, "fleet.git.frontend.RepositoryEntity/dotGitPath", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // Nullable attributes are optional (seventh flag off).
    this.RTdeclareAttribute(RepositoryEntity::gitUser, "fleet.git.frontend.RepositoryEntity/gitUser", RTSchemaConstructor(false, false, false, false, false, false, false, false))
    // head refers to another entity (second flag).
    this.RTdeclareAttribute(RepositoryEntity::head, "fleet.git.frontend.RepositoryEntity/head", RTSchemaConstructor(false, true, false, false, false, false, true, false))
    // Optional, like gitUser, because the property can be null.
    this.RTdeclareAttribute(RepositoryEntity::inProgressOperation, "fleet.git.frontend.RepositoryEntity/inProgressOperation", RTSchemaConstructor(false, false, false, false, false, false, false, false))
    // Required plain value; a new repository starts with an empty list here.
    this.RTdeclareAttribute(RepositoryEntity::remotes, "fleet.git.frontend.RepositoryEntity/remotes", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // worktree is unique (fourth flag), so lookupOne finds a repository by it.
    this.RTdeclareAttribute(RepositoryEntity::worktree, "fleet.git.frontend.RepositoryEntity/worktree", RTSchemaConstructor(false, false, false, true, false, false, true, false))
    // Each attribute was declared above, so every lookup should return an id. The !! makes
    // registration fail if one is missing.
    return RepositoryEntityGeneratedSchema(
      authorsAttr = RTfindAttribute(RepositoryEntity::authors)!!.toLong(),
      belongsToAWorkspaceRootAttr = RTfindAttribute(RepositoryEntity::belongsToAWorkspaceRoot)!!.toLong(),
      dotGitPathAttr = RTfindAttribute(RepositoryEntity::dotGitPath)!!.toLong(),
      gitUserAttr = RTfindAttribute(RepositoryEntity::gitUser)!!.toLong(),
      headAttr = RTfindAttribute(RepositoryEntity::head)!!.toLong(),
      inProgressOperationAttr = RTfindAttribute(RepositoryEntity::inProgressOperation)!!.toLong(),
      remotesAttr = RTfindAttribute(RepositoryEntity::remotes)!!.toLong(),
      worktreeAttr = RTfindAttribute(RepositoryEntity::worktree)!!.toLong()
    )
  }
}
