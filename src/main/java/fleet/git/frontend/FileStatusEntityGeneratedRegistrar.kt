/*
 * Registers the FileStatusEntity schema with the rhizomedb schema builder and returns a factory
 * that holds the resolved attribute ids. It names the superclasses first, then attaches each
 * property to any attribute that can already be found. It then declares all eight attributes under
 * qualified names and finally looks each one up again to build FileStatusEntityGeneratedSchema.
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

@Suppress("UNCHECKED_CAST")
internal object FileStatusEntityGeneratedRegistrar : SchemaRegistrar {
  /**
   * Runs as an extension on the builder, so each RT call receives this@registerSchema explicitly.
   * The steps must stay in this order because the final lookups depend on the declarations above
   * them.
   */
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    // LegacyEntity and FileStatusEntity are both recorded as superclasses before any attribute
    // work begins.
    RTsuperclass(this@registerSchema, LegacyEntity::class)
    RTsuperclass(this@registerSchema, FileStatusEntity::class)
    // These lookups run before the declarations below, so they attach a property only to an
    // attribute that RTfindAttribute already resolves at this point. A null result makes ?.let
    // skip the attach for that property.
    RTfindAttribute(this@registerSchema, FileStatusEntity::repo)?.let { RTaddPropertyToAttribute(this@registerSchema, it, FileStatusEntity::repo) }
    RTfindAttribute(this@registerSchema, FileStatusEntity::address)?.let { RTaddPropertyToAttribute(this@registerSchema, it, FileStatusEntity::address) }
    RTfindAttribute(this@registerSchema, FileStatusEntity::oldAddress)?.let { RTaddPropertyToAttribute(this@registerSchema, it, FileStatusEntity::oldAddress) }
    RTfindAttribute(this@registerSchema, FileStatusEntity::pendingRequest)?.let { RTaddPropertyToAttribute(this@registerSchema, it, FileStatusEntity::pendingRequest) }
    RTfindAttribute(this@registerSchema, FileStatusEntity::speculativeStaged)?.let { RTaddPropertyToAttribute(this@registerSchema, it, FileStatusEntity::speculativeStaged) }
    RTfindAttribute(this@registerSchema, FileStatusEntity::speculativeUnstaged)?.let { RTaddPropertyToAttribute(this@registerSchema, it, FileStatusEntity::speculativeUnstaged) }
    RTfindAttribute(this@registerSchema, FileStatusEntity::gitStaged)?.let { RTaddPropertyToAttribute(this@registerSchema, it, FileStatusEntity::gitStaged) }
    RTfindAttribute(this@registerSchema, FileStatusEntity::gitUnstaged)?.let { RTaddPropertyToAttribute(this@registerSchema, it, FileStatusEntity::gitUnstaged) }
    // Each declaration pairs a property with its qualified name and an eight-flag
    // RTSchemaConstructor. The flag sets differ: address, repo, pendingRequest and oldAddress each
    // use their own, while gitStaged, gitUnstaged and both speculative attributes share one.
    RTdeclareAttribute(this@registerSchema, FileStatusEntity::address, "fleet.git.frontend.FileStatusEntity/address", RTSchemaConstructor(false, false, false, true, false, false, true, false))
    RTdeclareAttribute(this@registerSchema, FileStatusEntity::gitStaged, "fleet.git.frontend.FileStatusEntity/gitStaged", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this@registerSchema, FileStatusEntity::gitUnstaged, "fleet.git.frontend.FileStatusEntity/gitUnstaged", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this@registerSchema, FileStatusEntity::oldAddress, "fleet.git.frontend.FileStatusEntity/oldAddress", RTSchemaConstructor(false, false, false, false, false, false, false, false))
    RTdeclareAttribute(this@registerSchema, FileStatusEntity::pendingRequest, "fleet.git.frontend.FileStatusEntity/pendingRequest", RTSchemaConstructor(false, false, true, false, false, false, false, false))
    RTdeclareAttribute(this@registerSchema, FileStatusEntity::repo, "fleet.git.frontend.FileStatusEntity/repo", RTSchemaConstructor(false, true, false, false, false, true, true, false))
    RTdeclareAttribute(this@registerSchema, FileStatusEntity::speculativeStaged, "fleet.git.frontend.FileStatusEntity/speculativeStaged", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(this@registerSchema, FileStatusEntity::speculativeUnstaged, "fleet.git.frontend.FileStatusEntity/speculativeUnstaged", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    // Every lookup is forced with !!, which throws if an attribute is missing, so the declarations
    // above must come first. Each attribute handle is converted to a Long id for the schema.
    return FileStatusEntityGeneratedSchema(
      addressAttr = RTfindAttribute(this@registerSchema, FileStatusEntity::address)!!.toLong(),
      gitStagedAttr = RTfindAttribute(this@registerSchema, FileStatusEntity::gitStaged)!!.toLong(),
      gitUnstagedAttr = RTfindAttribute(this@registerSchema, FileStatusEntity::gitUnstaged)!!.toLong(),
      oldAddressAttr = RTfindAttribute(this@registerSchema, FileStatusEntity::oldAddress)!!.toLong(),
      pendingRequestAttr = RTfindAttribute(this@registerSchema, FileStatusEntity::pendingRequest)!!.toLong(),
      repoAttr = RTfindAttribute(this@registerSchema, FileStatusEntity::repo)!!.toLong(),
      speculativeStagedAttr = RTfindAttribute(this@registerSchema, FileStatusEntity::speculativeStaged)!!.toLong(),
      speculativeUnstagedAttr = RTfindAttribute(this@registerSchema, FileStatusEntity::speculativeUnstaged)!!.toLong()
    )
  }
}
