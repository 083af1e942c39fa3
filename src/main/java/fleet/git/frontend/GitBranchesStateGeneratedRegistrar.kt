/*
 * Builds the runtime schema for GitBranchesState entities inside a SchemaBuilder. It registers two
 * superclasses and attaches each of the three properties to any attribute already found for it. It
 * then declares the three attributes under fully qualified names and reads their ids back into a
 * GitBranchesStateGeneratedSchema, which is returned as the EntityFactory.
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

public object GitBranchesStateGeneratedRegistrar : SchemaRegistrar {
  public override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, GitBranchesState::class)
    // Any of these lookups may return null, and then let skips attaching that property; the
    // declarations below run either way.
    RTfindAttribute(this, GitBranchesState::repository)?.let {
      RTaddPropertyToAttribute(this, it, GitBranchesState::repository)
    }
    RTfindAttribute(this, GitBranchesState::branches)?.let {
      RTaddPropertyToAttribute(this, it, GitBranchesState::branches)
    }
    RTfindAttribute(this, GitBranchesState::refnameToIndex)?.let {
      RTaddPropertyToAttribute(this, it, GitBranchesState::refnameToIndex)
    }
    // branches and refnameToIndex get identical flag sets, while repository's set differs only in
    // the second and sixth positions.
    RTdeclareAttribute(
      this,
      GitBranchesState::branches,
      "fleet.git.frontend.GitBranchesState/branches",
      RTSchemaConstructor(false, false, false, false, false, false, true, false),
    )
    RTdeclareAttribute(
      this,
      GitBranchesState::refnameToIndex,
      "fleet.git.frontend.GitBranchesState/refnameToIndex",
      RTSchemaConstructor(false, false, false, false, false, false, true, false),
    )
    RTdeclareAttribute(
      this,
      GitBranchesState::repository,
      "fleet.git.frontend.GitBranchesState/repository",
      RTSchemaConstructor(false, true, false, false, false, true, true, false),
    )
    // The ids are read back after declaration, so each non-null assert throws if its lookup still
    // fails. The argument order must match the schema's constructor parameters.
    return GitBranchesStateGeneratedSchema(
      RTfindAttribute(this, GitBranchesState::branches)!!.toLong(),
      RTfindAttribute(this, GitBranchesState::refnameToIndex)!!.toLong(),
      RTfindAttribute(this, GitBranchesState::repository)!!.toLong(),
    )
  }
}
