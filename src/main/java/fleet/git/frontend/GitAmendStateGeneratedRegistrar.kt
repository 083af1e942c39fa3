/*
 * Builds the rhizomedb schema for GitAmendState and returns its entity factory. It names the two
 * superclasses, attaches each property to its attribute when that attribute id is already known,
 * and declares the three attributes with their flags. It then looks the ids up again to construct
 * GitAmendStateGeneratedSchema. Those final lookups depend on the declarations above having run
 * first.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.EntityFactory
import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar
import com.jetbrains.rhizomedb.impl.RTaddPropertyToAttribute
import com.jetbrains.rhizomedb.impl.RTdeclareAttribute
import com.jetbrains.rhizomedb.impl.RTfindAttribute
import com.jetbrains.rhizomedb.impl.RTSchemaConstructor
import com.jetbrains.rhizomedb.impl.RTsuperclass

object GitAmendStateGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(
      klass = com.jetbrains.rhizomedb.LegacyEntity::class,
    )
    RTsuperclass(
      klass = fleet.git.frontend.GitAmendState::class,
    )
    // RTfindAttribute yields null for an attribute the builder does not yet hold, and then the
    // property link is skipped. The same var id is reused for each of the three properties.
    var id = RTfindAttribute(fleet.git.frontend.GitAmendState::repository)
    if(id != null)
      RTaddPropertyToAttribute(
        attributeId= id,
        attribute= fleet.git.frontend.GitAmendState::repository,
      )
    id = RTfindAttribute(fleet.git.frontend.GitAmendState::changes)
    if(id != null)
      RTaddPropertyToAttribute(
        attributeId= id,
        attribute= fleet.git.frontend.GitAmendState::changes,
      )
    id = RTfindAttribute(fleet.git.frontend.GitAmendState::isLoaded)
    if(id != null)
      RTaddPropertyToAttribute(
        attributeId= id,
        attribute= fleet.git.frontend.GitAmendState::isLoaded,
      )
    RTdeclareAttribute(
      attribute = fleet.git.frontend.GitAmendState::changes,
      id = "fleet.git.frontend.GitAmendState/changes",
      ctor = RTSchemaConstructor(multivalue= false, indexedAttribute= false, unique= false, cardinalityMany= false, index= false, upsert= false, affectsUi= true, requireAttributeMeta= false)
    )
    RTdeclareAttribute(
      attribute = fleet.git.frontend.GitAmendState::isLoaded,
      id = "fleet.git.frontend.GitAmendState/isLoaded",
      ctor = RTSchemaConstructor(multivalue= false, indexedAttribute= false, unique= false, cardinalityMany= false, index= false, upsert= false, affectsUi= true, requireAttributeMeta= false)
    )
    // Unlike changes and isLoaded, which set only affectsUi, repository is also marked
    // indexedAttribute, cardinalityMany and upsert.
    RTdeclareAttribute(
      attribute = fleet.git.frontend.GitAmendState::repository,
      id = "fleet.git.frontend.GitAmendState/repository",
      ctor = RTSchemaConstructor(multivalue= false, indexedAttribute= true, unique= false, cardinalityMany= true, index= false, upsert= true, affectsUi= true, requireAttributeMeta= false)
    )
    // Each !! throws if an attribute id is missing after the declarations; the ids are converted
    // with toLong for storage in the schema.
    return GitAmendStateGeneratedSchema(
      changesAttr = RTfindAttribute(fleet.git.frontend.GitAmendState::changes)!!.toLong(),
      isLoadedAttr = RTfindAttribute(fleet.git.frontend.GitAmendState::isLoaded)!!.toLong(),
      repositoryAttr = RTfindAttribute(fleet.git.frontend.GitAmendState::repository)!!.toLong()
    )
  }
}
