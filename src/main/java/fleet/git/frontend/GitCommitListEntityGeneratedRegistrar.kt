/*
 * Builds the database schema for GitCommitListEntity and returns the factory that creates its
 * entity objects. registerSchema first records the supertypes, then links each interface property
 * to any attribute the builder already knows, then declares all eight attributes under qualified
 * string names with their index, deletion and required flags. Last, it looks each attribute id up
 * again and packs the eight ids into GitCommitListEntityGeneratedSchema, which the Impl accessors
 * read from. These final lookups rely on the declarations just before them, so the declare step
 * must come first.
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

object GitCommitListEntityGeneratedRegistrar : SchemaRegistrar {
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    // Both LegacyEntity and GitCommitListEntity are recorded as supertypes, matching the
    // interface's own parent type.
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, GitCommitListEntity::class)
    // RTfindAttribute gives null when no attribute is registered yet for the property, and the let
    // block is then skipped; otherwise the property is attached to the existing attribute. The
    // same pattern repeats for all eight properties.
    RTfindAttribute(this, GitCommitListEntity::repository)?.let {
      RTaddPropertyToAttribute(this, it, GitCommitListEntity::repository)
    }
    RTfindAttribute(this, GitCommitListEntity::presentation)?.let {
      RTaddPropertyToAttribute(this, it, GitCommitListEntity::presentation)
    }
    RTfindAttribute(this, GitCommitListEntity::loadingCommits)?.let {
      RTaddPropertyToAttribute(this, it, GitCommitListEntity::loadingCommits)
    }
    RTfindAttribute(this, GitCommitListEntity::ref)?.let {
      RTaddPropertyToAttribute(this, it, GitCommitListEntity::ref)
    }
    RTfindAttribute(this, GitCommitListEntity::pathFilter)?.let {
      RTaddPropertyToAttribute(this, it, GitCommitListEntity::pathFilter)
    }
    RTfindAttribute(this, GitCommitListEntity::authorFilter)?.let {
      RTaddPropertyToAttribute(this, it, GitCommitListEntity::authorFilter)
    }
    RTfindAttribute(this, GitCommitListEntity::textFilter)?.let {
      RTaddPropertyToAttribute(this, it, GitCommitListEntity::textFilter)
    }
    RTfindAttribute(this, GitCommitListEntity::commitHint)?.let {
      RTaddPropertyToAttribute(this, it, GitCommitListEntity::commitHint)
    }
    // Across the eight declarations, Required is true for all except commitHint and ref, the two
    // nullable properties. Each index flag is false except IndexingByEntityTypeAttrAndValue on ref
    // and repository.
    RTdeclareAttribute(
      this,
      GitCommitListEntity::authorFilter,
      "fleet.git.frontend.GitCommitListEntity/authorFilter",
      RTSchemaConstructor(
        IndexingByEntityTypeAndAttribute = false,
        IndexingByEntityTypeAttrAndValue = false,
        UniqueIndexByEntityTypeAndAttribute = false,
        UniqueIndexByEntityTypeAttrAndValue = false,
        IndexAVET = false,
        CascadeDeleteBy = false,
        Required = true,
        initialized = false,
      )
    )
    // Required is false here because commitHint is declared as a nullable GitRef.Commit in the
    // interface.
    RTdeclareAttribute(
      this,
      GitCommitListEntity::commitHint,
      "fleet.git.frontend.GitCommitListEntity/commitHint",
      RTSchemaConstructor(
        IndexingByEntityTypeAndAttribute = false,
        IndexingByEntityTypeAttrAndValue = false,
        UniqueIndexByEntityTypeAndAttribute = false,
        UniqueIndexByEntityTypeAttrAndValue = false,
        IndexAVET = false,
        CascadeDeleteBy = false,
        Required = false,
        initialized = false,
      )
    )
    RTdeclareAttribute(
      this,
      GitCommitListEntity::loadingCommits,
      "fleet.git.frontend.GitCommitListEntity/loadingCommits",
      RTSchemaConstructor(
        IndexingByEntityTypeAndAttribute = false,
        IndexingByEntityTypeAttrAndValue = false,
        UniqueIndexByEntityTypeAndAttribute = false,
        UniqueIndexByEntityTypeAttrAndValue = false,
        IndexAVET = false,
        CascadeDeleteBy = false,
        Required = true,
        initialized = false,
      )
    )
    RTdeclareAttribute(
      this,
      GitCommitListEntity::pathFilter,
      "fleet.git.frontend.GitCommitListEntity/pathFilter",
      RTSchemaConstructor(
        IndexingByEntityTypeAndAttribute = false,
        IndexingByEntityTypeAttrAndValue = false,
        UniqueIndexByEntityTypeAndAttribute = false,
        UniqueIndexByEntityTypeAttrAndValue = false,
        IndexAVET = false,
        CascadeDeleteBy = false,
        Required = true,
        initialized = false,
      )
    )
    RTdeclareAttribute(
      this,
      GitCommitListEntity::presentation,
      "fleet.git.frontend.GitCommitListEntity/presentation",
      RTSchemaConstructor(
        IndexingByEntityTypeAndAttribute = false,
        IndexingByEntityTypeAttrAndValue = false,
        UniqueIndexByEntityTypeAndAttribute = false,
        UniqueIndexByEntityTypeAttrAndValue = false,
        IndexAVET = false,
        CascadeDeleteBy = false,
        Required = true,
        initialized = false,
      )
    )
    // ref is one of only two attributes that turn on IndexingByEntityTypeAttrAndValue, and it is
    // not required because the property is nullable.
    RTdeclareAttribute(
      this,
      GitCommitListEntity::ref,
      "fleet.git.frontend.GitCommitListEntity/ref",
      RTSchemaConstructor(
        IndexingByEntityTypeAndAttribute = false,
        IndexingByEntityTypeAttrAndValue = true,
        UniqueIndexByEntityTypeAndAttribute = false,
        UniqueIndexByEntityTypeAttrAndValue = false,
        IndexAVET = false,
        CascadeDeleteBy = false,
        Required = false,
        initialized = false,
      )
    )
    // repository is the only attribute with CascadeDeleteBy set to true, mirroring the
    // @CascadeDeleteBy annotation on the interface property, and it also turns on
    // IndexingByEntityTypeAttrAndValue.
    RTdeclareAttribute(
      this,
      GitCommitListEntity::repository,
      "fleet.git.frontend.GitCommitListEntity/repository",
      RTSchemaConstructor(
        IndexingByEntityTypeAndAttribute = false,
        IndexingByEntityTypeAttrAndValue = true,
        UniqueIndexByEntityTypeAndAttribute = false,
        UniqueIndexByEntityTypeAttrAndValue = false,
        IndexAVET = false,
        CascadeDeleteBy = true,
        Required = true,
        initialized = false,
      )
    )
    RTdeclareAttribute(
      this,
      GitCommitListEntity::textFilter,
      "fleet.git.frontend.GitCommitListEntity/textFilter",
      RTSchemaConstructor(
        IndexingByEntityTypeAndAttribute = false,
        IndexingByEntityTypeAttrAndValue = false,
        UniqueIndexByEntityTypeAndAttribute = false,
        UniqueIndexByEntityTypeAttrAndValue = false,
        IndexAVET = false,
        CascadeDeleteBy = false,
        Required = true,
        initialized = false,
      )
    )
    // Each lookup uses !!, so an attribute missing at this point throws a NullPointerException
    // rather than storing an unusable id. Each result is converted with toLong to fit the Long
    // fields of the schema class.
    return GitCommitListEntityGeneratedSchema(
      authorFilterAttr = RTfindAttribute(this, GitCommitListEntity::authorFilter)!!.toLong(),
      commitHintAttr = RTfindAttribute(this, GitCommitListEntity::commitHint)!!.toLong(),
      loadingCommitsAttr = RTfindAttribute(this, GitCommitListEntity::loadingCommits)!!.toLong(),
      pathFilterAttr = RTfindAttribute(this, GitCommitListEntity::pathFilter)!!.toLong(),
      presentationAttr = RTfindAttribute(this, GitCommitListEntity::presentation)!!.toLong(),
      refAttr = RTfindAttribute(this, GitCommitListEntity::ref)!!.toLong(),
      repositoryAttr = RTfindAttribute(this, GitCommitListEntity::repository)!!.toLong(),
      textFilterAttr = RTfindAttribute(this, GitCommitListEntity::textFilter)!!.toLong(),
    )
  }
}
