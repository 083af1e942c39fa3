/*
 * Registers the schema for GitRevisionChanges entities with the entity database. It first records
 * the supertypes, then attaches each Kotlin property to its attribute where one is already known.
 * Next it declares one attribute per property under a qualified name, and finally returns a
 * GitRevisionChangesGeneratedSchema holding each attribute's id as a Long. The lookups at the end
 * use !!, so they depend on the declarations above having made every attribute findable.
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

public object GitRevisionChangesGeneratedRegistrar : SchemaRegistrar {
  public override fun SchemaBuilder.registerSchema(): EntityFactory {
    // LegacyEntity and GitRevisionChanges are both registered as superclasses before any attribute
    // is bound or declared.
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, GitRevisionChanges::class)
    // When an attribute for the property is already known, the property is attached to it; when
    // the lookup returns null the let block is skipped and the declaration below supplies the
    // attribute.
    RTfindAttribute(this, GitRevisionChanges::repository)?.let {
          RTaddPropertyToAttribute(this, it, GitRevisionChanges::repository)
    }
    RTfindAttribute(this, GitRevisionChanges::directory)?.let {
          RTaddPropertyToAttribute(this, it, GitRevisionChanges::directory)
    }
    RTfindAttribute(this, GitRevisionChanges::target)?.let {
          RTaddPropertyToAttribute(this, it, GitRevisionChanges::target)
    }
    RTfindAttribute(this, GitRevisionChanges::loaded)?.let {
          RTaddPropertyToAttribute(this, it, GitRevisionChanges::loaded)
    }
    RTfindAttribute(this, GitRevisionChanges::changes)?.let {
          RTaddPropertyToAttribute(this, it, GitRevisionChanges::changes)
    }
    RTfindAttribute(this, GitRevisionChanges::contents)?.let {
          RTaddPropertyToAttribute(this, it, GitRevisionChanges::contents)
    }
    // Each attribute name is the entity's qualified type name, a slash and the property name, for
    // example "fleet.git.frontend.GitRevisionChanges/changes".
    RTdeclareAttribute<GitRevisionChanges>(this, GitRevisionChanges::changes,
          "fleet.git.frontend.GitRevisionChanges/changes",
          RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute<GitRevisionChanges>(this, GitRevisionChanges::contents,
          "fleet.git.frontend.GitRevisionChanges/contents",
          RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute<GitRevisionChanges>(this, GitRevisionChanges::directory,
          "fleet.git.frontend.GitRevisionChanges/directory",
          RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute<GitRevisionChanges>(this, GitRevisionChanges::loaded,
          "fleet.git.frontend.GitRevisionChanges/loaded",
          RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // repository is the only attribute here whose constructor flags differ from the rest: its
    // second and sixth arguments are true.
    RTdeclareAttribute<GitRevisionChanges>(this, GitRevisionChanges::repository,
          "fleet.git.frontend.GitRevisionChanges/repository",
          RTSchemaConstructor(false, true, false, false, false, true, true, false))
    RTdeclareAttribute<GitRevisionChanges>(this, GitRevisionChanges::target,
          "fleet.git.frontend.GitRevisionChanges/target",
          RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // Each id is looked up again after declaration and widened with toLong; a lookup that still
    // returned null would throw here through !!.
    return GitRevisionChangesGeneratedSchema(
      changesAttr = RTfindAttribute<GitRevisionChanges>(this,
          GitRevisionChanges::changes)!!.toLong(), contentsAttr = RTfindAttribute<GitRevisionChanges>(this,
          GitRevisionChanges::contents)!!.toLong(),
      directoryAttr = RTfindAttribute<GitRevisionChanges>(this,
          GitRevisionChanges::directory)!!.toLong(), loadedAttr = RTfindAttribute<GitRevisionChanges>(this,
          GitRevisionChanges::loaded)!!.toLong(), repositoryAttr = RTfindAttribute<GitRevisionChanges>(this,
          GitRevisionChanges::repository)!!.toLong(), targetAttr = RTfindAttribute<GitRevisionChanges>(this,
          GitRevisionChanges::target)!!.toLong(),
    )
  }
}
