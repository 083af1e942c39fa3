/*
 * Registers the blame entity schema with the database. It names the supertypes, ties each
 * GitBlameEntity property to any attribute that already exists, and declares the entity's own
 * attributes under fully qualified names. It then packs the resolved attribute ids into a
 * GitBlameEntityGeneratedSchema, which serves as the entity factory. Lookups happen both before
 * and after the declarations, so the order of steps inside registerSchema matters.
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

import fleet.common.document.DocumentComponentEntity

object GitBlameEntityGeneratedRegistrar : SchemaRegistrar {

  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(LegacyEntity::class)
    RTsuperclass(DocumentComponentEntity::class)

    RTsuperclass(GitBlameEntity::class)
    // Each find-then-add step is skipped when RTfindAttribute returns null, so on a fresh schema
    // these lines may link nothing and the declarations below create the attributes.
    RTfindAttribute(GitBlameEntity::repository)?.let { RTaddPropertyToAttribute(it, GitBlameEntity::repository) }
    RTfindAttribute(GitBlameEntity::fileAddress)?.let { RTaddPropertyToAttribute(it, GitBlameEntity::fileAddress) }
    RTfindAttribute(GitBlameEntity::commitOid)?.let { RTaddPropertyToAttribute(it, GitBlameEntity::commitOid) }
    RTfindAttribute(GitBlameEntity::originalBlame)?.let { RTaddPropertyToAttribute(it, GitBlameEntity::originalBlame) }
    RTfindAttribute(GitBlameEntity::heatMap)?.let { RTaddPropertyToAttribute(it, GitBlameEntity::heatMap) }
    RTfindAttribute(GitBlameEntity::blame)?.let { RTaddPropertyToAttribute(it, GitBlameEntity::blame) }
    RTfindAttribute(GitBlameEntity::loaded)?.let { RTaddPropertyToAttribute(it, GitBlameEntity::loaded) }
    // This object never declares document; it reuses the DocumentComponentEntity attribute, which
    // must already exist for the final lookup to succeed.
    RTfindAttribute(DocumentComponentEntity<*>::document)?.let { RTaddPropertyToAttribute(it, GitBlameEntity::document) }
    // The flag sets differ per attribute. Blame and commitOid pass all false, fileAddress,
    // heatMap, loaded and originalBlame set only the seventh flag, and repository also sets the
    // second and sixth.
    RTdeclareAttribute(GitBlameEntity::blame, "fleet.git.frontend.GitBlameEntity/blame", RTSchemaConstructor(false, false, false, false, false, false, false, false))
    RTdeclareAttribute(GitBlameEntity::commitOid, "fleet.git.frontend.GitBlameEntity/commitOid", RTSchemaConstructor(false, false, false, false, false, false, false, false))
    RTdeclareAttribute(GitBlameEntity::fileAddress, "fleet.git.frontend.GitBlameEntity/fileAddress", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(GitBlameEntity::heatMap, "fleet.git.frontend.GitBlameEntity/heatMap", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(GitBlameEntity::loaded, "fleet.git.frontend.GitBlameEntity/loaded", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(GitBlameEntity::originalBlame, "fleet.git.frontend.GitBlameEntity/originalBlame", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(GitBlameEntity::repository, "fleet.git.frontend.GitBlameEntity/repository", RTSchemaConstructor(false, true, false, false, false, true, true, false))

    // Every lookup here uses !!, so registration throws if an attribute is still missing. The
    // arguments are positional and must follow the constructor order; otherwise a property would
    // read another attribute's id.
    return GitBlameEntityGeneratedSchema(
      RTfindAttribute(DocumentComponentEntity<*>::document)!!.toLong(),
      RTfindAttribute(GitBlameEntity::blame)!!.toLong(),
      RTfindAttribute(GitBlameEntity::commitOid)!!.toLong(),
      RTfindAttribute(GitBlameEntity::fileAddress)!!.toLong(),
      RTfindAttribute(GitBlameEntity::heatMap)!!.toLong(),
      RTfindAttribute(GitBlameEntity::loaded)!!.toLong(),
      RTfindAttribute(GitBlameEntity::originalBlame)!!.toLong(),
      RTfindAttribute(GitBlameEntity::repository)!!.toLong())
  }
}
