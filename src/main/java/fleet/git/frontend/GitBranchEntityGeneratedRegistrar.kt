/*
 * Registers the GitBranchEntity schema with a SchemaBuilder. It records the supertypes
 * LegacyEntity, GitRefEntity and GitBranchEntity, and links any attributes that already exist to
 * the branch's properties. It then declares the branch's own four attributes under qualified
 * names. Finally it looks up every attribute id and builds a GitBranchEntityGeneratedSchema, which
 * is returned as the entity factory. The final lookups use !!, so every attribute, including the
 * inherited repository one, must exist by the end.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTsuperclass
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar

public object GitBranchEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(SchemaBuilder@this, LegacyEntity::class)
    RTsuperclass(SchemaBuilder@this, GitRefEntity::class)
    RTsuperclass(SchemaBuilder@this, GitBranchEntity::class)
    // RTfindAttribute may return null here. In that case ?.let skips the attach step, so when
    // nothing is declared yet these lines do nothing.
    RTfindAttribute(SchemaBuilder@this, GitBranchEntity::commit)?.let { RTaddPropertyToAttribute(SchemaBuilder@this, it, GitBranchEntity::commit) }
    RTfindAttribute(SchemaBuilder@this, GitBranchEntity::refname)?.let { RTaddPropertyToAttribute(SchemaBuilder@this, it, GitBranchEntity::refname) }
    RTfindAttribute(SchemaBuilder@this, GitBranchEntity::remote)?.let { RTaddPropertyToAttribute(SchemaBuilder@this, it, GitBranchEntity::remote) }
    RTfindAttribute(SchemaBuilder@this, GitBranchEntity::local)?.let { RTaddPropertyToAttribute(SchemaBuilder@this, it, GitBranchEntity::local) }
    // the inherited repository attribute is looked up on the parent and attached to this entity's property
    RTfindAttribute(SchemaBuilder@this, GitRefEntity::repository)?.let { RTaddPropertyToAttribute(SchemaBuilder@this, it, GitBranchEntity::repository) }
    // Each declaration takes the value type, the property, a name of the form
    // package.Type/property and a positional set of flags. commit, refname and local each set
    // flags that remote leaves false.
    RTdeclareAttribute<GitCommitEntity>(SchemaBuilder@this, GitBranchEntity::commit, "fleet.git.frontend.GitBranchEntity/commit", RTSchemaConstructor(false, true, false, false, false, false, false, false))
    RTdeclareAttribute<kotlin.Boolean>(SchemaBuilder@this, GitBranchEntity::local, "fleet.git.frontend.GitBranchEntity/local", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute<kotlin.String>(SchemaBuilder@this, GitBranchEntity::refname, "fleet.git.frontend.GitBranchEntity/refname", RTSchemaConstructor(false, false, true, false, false, false, true, false))
    RTdeclareAttribute<GitRemoteBranch>(SchemaBuilder@this, GitBranchEntity::remote, "fleet.git.frontend.GitBranchEntity/remote", RTSchemaConstructor(false, false, false, false, false, false, false, false))
    // Each id is looked up again and widened to Long. Every !! throws if its lookup still returns
    // null. repository is never declared in this registrar, so it must already exist before
    // registration runs.
    return GitBranchEntityGeneratedSchema(
      repositoryAttr = RTfindAttribute(SchemaBuilder@this, GitRefEntity::repository)!!.toLong(),
      commitAttr = RTfindAttribute(SchemaBuilder@this, GitBranchEntity::commit)!!.toLong(),
      localAttr = RTfindAttribute(SchemaBuilder@this, GitBranchEntity::local)!!.toLong(),
      refnameAttr = RTfindAttribute(SchemaBuilder@this, GitBranchEntity::refname)!!.toLong(),
      remoteAttr = RTfindAttribute(SchemaBuilder@this, GitBranchEntity::remote)!!.toLong()
    )
  }
}
