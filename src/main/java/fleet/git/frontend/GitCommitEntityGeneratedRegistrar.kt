/*
 * Builds the database schema for commit entities. It declares the supertypes, links commit
 * properties to attributes that already exist, and declares the commit's own attributes under
 * qualified string names. It then looks up every attribute id and packs the ids into a
 * GitCommitEntityGeneratedSchema, which serves as the factory for entity instances. The final
 * lookups use !!, so each attribute must be found by that point or registration throws a
 * NullPointerException.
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

object GitCommitEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, GitRefEntity::class)
    RTsuperclass(this, GitCommitEntity::class)
    // Each find-then-add pair attaches the property only when an attribute is already found for
    // it. Otherwise the let block is skipped and nothing is linked.
    RTfindAttribute(this, GitCommitEntity::id)?.let {
      RTaddPropertyToAttribute(this, it, GitCommitEntity::id)
    }
    RTfindAttribute(this, GitCommitEntity::short)?.let {
      RTaddPropertyToAttribute(this, it, GitCommitEntity::short)
    }
    RTfindAttribute(this, GitCommitEntity::parentCommitIds)?.let {
      RTaddPropertyToAttribute(this, it, GitCommitEntity::parentCommitIds)
    }
    RTfindAttribute(this, GitCommitEntity::parentsLoaded)?.let {
      RTaddPropertyToAttribute(this, it, GitCommitEntity::parentsLoaded)
    }
    RTfindAttribute(this, GitCommitEntity::meta)?.let {
      RTaddPropertyToAttribute(this, it, GitCommitEntity::meta)
    }
    // The lookup goes through GitRefEntity::repository but attaches GitCommitEntity::repository,
    // so commits reuse the attribute from the ref supertype. No own declaration for repository
    // follows.
    RTfindAttribute(this, GitRefEntity::repository)?.let {
      RTaddPropertyToAttribute(this, it, GitCommitEntity::repository)
    }
    // The flag lists differ between attributes: id sets the third and seventh flags, meta sets
    // none, and the remaining three set only the seventh.
    RTdeclareAttribute(
      this,
      GitCommitEntity::id,
      "fleet.git.frontend.GitCommitEntity/id",
      RTSchemaConstructor(false, false, true, false, false, false, true, false),
    )
    RTdeclareAttribute(
      this,
      GitCommitEntity::meta,
      "fleet.git.frontend.GitCommitEntity/meta",
      RTSchemaConstructor(false, false, false, false, false, false, false, false),
    )
    RTdeclareAttribute(
      this,
      GitCommitEntity::parentCommitIds,
      "fleet.git.frontend.GitCommitEntity/parentCommitIds",
      RTSchemaConstructor(false, false, false, false, false, false, true, false),
    )
    RTdeclareAttribute(
      this,
      GitCommitEntity::parentsLoaded,
      "fleet.git.frontend.GitCommitEntity/parentsLoaded",
      RTSchemaConstructor(false, false, false, false, false, false, true, false),
    )
    RTdeclareAttribute(
      this,
      GitCommitEntity::short,
      "fleet.git.frontend.GitCommitEntity/short",
      RTSchemaConstructor(false, false, false, false, false, false, true, false),
    )
    // Arguments are positional and must follow the schema constructor's order: repository, id,
    // meta, parentCommitIds, parentsLoaded, short.
    return GitCommitEntityGeneratedSchema(
      RTfindAttribute(this, GitRefEntity::repository)!!.toLong(),
      RTfindAttribute(this, GitCommitEntity::id)!!.toLong(),
      RTfindAttribute(this, GitCommitEntity::meta)!!.toLong(),
      RTfindAttribute(this, GitCommitEntity::parentCommitIds)!!.toLong(),
      RTfindAttribute(this, GitCommitEntity::parentsLoaded)!!.toLong(),
      RTfindAttribute(this, GitCommitEntity::short)!!.toLong(),
    )
  }
}
