/*
 * Yields the factory that later creates GitConflictDiffEntity's entities; the ids it collects are
 * the only link between a property and its stored attribute. Each declared name is the interface's
 * qualified name, a slash and the property name. The final lookups must stay after the
 * declarations, because each id there is forced non-null with !!.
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

/**
 * Registers GitConflictDiffEntity's attributes and returns a factory holding their ids: superclasses,
 * then links to existing attributes, then declarations, then lookups.
 */
object GitConflictDiffEntityGeneratedRegistrar : SchemaRegistrar {
  /**
   * An extension on SchemaBuilder, so `this` and the RT calls all act on the builder being filled.
   */
  override fun SchemaBuilder.registerSchema(): EntityFactory {
    RTsuperclass(this, LegacyEntity::class)
    RTsuperclass(this, GitConflictDiffEntity::class)
    // RTfindAttribute returns null when no attribute is known under this property yet, and the let
    // is then skipped; otherwise the property is added to that attribute. The same pattern repeats
    // for each of the ten properties.
    this.RTfindAttribute(GitConflictDiffEntity::conflict)?.let{
      this.RTaddPropertyToAttribute(it, GitConflictDiffEntity::conflict)
    }
    this.RTfindAttribute(GitConflictDiffEntity::leftEditor)?.let{
      this.RTaddPropertyToAttribute(it, GitConflictDiffEntity::leftEditor)
    }
    this.RTfindAttribute(GitConflictDiffEntity::baseEditor)?.let{
      this.RTaddPropertyToAttribute(it, GitConflictDiffEntity::baseEditor)
    }
    this.RTfindAttribute(GitConflictDiffEntity::rightEditor)?.let{
      this.RTaddPropertyToAttribute(it, GitConflictDiffEntity::rightEditor)
    }
    this.RTfindAttribute(GitConflictDiffEntity::resultEditor)?.let{
      this.RTaddPropertyToAttribute(it, GitConflictDiffEntity::resultEditor)
    }
    this.RTfindAttribute(GitConflictDiffEntity::baseDiff)?.let{
      this.RTaddPropertyToAttribute(it, GitConflictDiffEntity::baseDiff)
    }
    this.RTfindAttribute(GitConflictDiffEntity::resultDiff)?.let{
      this.RTaddPropertyToAttribute(it, GitConflictDiffEntity::resultDiff)
    }
    this.RTfindAttribute(GitConflictDiffEntity::fragmentsMeta)?.let{
      this.RTaddPropertyToAttribute(it, GitConflictDiffEntity::fragmentsMeta)
    }
    this.RTfindAttribute(GitConflictDiffEntity::resolvedFragments)?.let{
      this.RTaddPropertyToAttribute(it, GitConflictDiffEntity::resolvedFragments)
    }
    this.RTfindAttribute(GitConflictDiffEntity::partEditor)?.let{
      this.RTaddPropertyToAttribute(it, GitConflictDiffEntity::partEditor)
    }
    // conflict is a unique reference deleted with its conflict; editors are references; partEditor is optional.
    RTdeclareAttribute(GitConflictDiffEntity::conflict, "fleet.git.frontend.GitConflictDiffEntity/conflict", RTSchemaConstructor(false, true, false, true, false, true, true, false))
    // The four editors and partEditor share one flag set; it differs from conflict's only in the
    // fourth and sixth positions, which conflict alone sets among these declarations.
    RTdeclareAttribute(GitConflictDiffEntity::leftEditor, "fleet.git.frontend.GitConflictDiffEntity/leftEditor", RTSchemaConstructor(false, true, false, false, false, false, true, false))
    RTdeclareAttribute(GitConflictDiffEntity::baseEditor, "fleet.git.frontend.GitConflictDiffEntity/baseEditor", RTSchemaConstructor(false, true, false, false, false, false, true, false))
    RTdeclareAttribute(GitConflictDiffEntity::rightEditor, "fleet.git.frontend.GitConflictDiffEntity/rightEditor", RTSchemaConstructor(false, true, false, false, false, false, true, false))
    RTdeclareAttribute(GitConflictDiffEntity::resultEditor, "fleet.git.frontend.GitConflictDiffEntity/resultEditor", RTSchemaConstructor(false, true, false, false, false, false, true, false))
    // baseDiff, resultDiff, fragmentsMeta and resolvedFragments hold values rather than entities
    // and share a flag set that differs from the editors' only in its second position.
    RTdeclareAttribute(GitConflictDiffEntity::baseDiff, "fleet.git.frontend.GitConflictDiffEntity/baseDiff", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(GitConflictDiffEntity::resultDiff, "fleet.git.frontend.GitConflictDiffEntity/resultDiff", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(GitConflictDiffEntity::fragmentsMeta, "fleet.git.frontend.GitConflictDiffEntity/fragmentsMeta", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(GitConflictDiffEntity::resolvedFragments, "fleet.git.frontend.GitConflictDiffEntity/resolvedFragments", RTSchemaConstructor(false, false, false, false, false, false, true, false))
    RTdeclareAttribute(GitConflictDiffEntity::partEditor, "fleet.git.frontend.GitConflictDiffEntity/partEditor", RTSchemaConstructor(false, true, false, false, false, false, true, false))
    // Each lookup here follows its declaration above, so !! throws only if a declared attribute
    // still cannot be found; each id is converted with toLong() for the schema's Long fields.
    return GitConflictDiffEntityGeneratedSchema(
      conflictAttr = this.RTfindAttribute(GitConflictDiffEntity::conflict)!!.toLong(),
      leftEditorAttr = this.RTfindAttribute(GitConflictDiffEntity::leftEditor)!!.toLong(),
      baseEditorAttr = this.RTfindAttribute(GitConflictDiffEntity::baseEditor)!!.toLong(),
      rightEditorAttr = this.RTfindAttribute(GitConflictDiffEntity::rightEditor)!!.toLong(),
      resultEditorAttr = this.RTfindAttribute(GitConflictDiffEntity::resultEditor)!!.toLong(),
      baseDiffAttr = this.RTfindAttribute(GitConflictDiffEntity::baseDiff)!!.toLong(),
      resultDiffAttr = this.RTfindAttribute(GitConflictDiffEntity::resultDiff)!!.toLong(),
      fragmentsMetaAttr = this.RTfindAttribute(GitConflictDiffEntity::fragmentsMeta)!!.toLong(),
      resolvedFragmentsAttr = this.RTfindAttribute(GitConflictDiffEntity::resolvedFragments)!!.toLong(),
      partEditorAttr = this.RTfindAttribute(GitConflictDiffEntity::partEditor)!!.toLong()
    )
  }
}
