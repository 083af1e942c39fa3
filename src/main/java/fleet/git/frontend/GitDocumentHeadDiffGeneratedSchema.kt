/*
 * Holds the six attribute ids that the registrar produces and builds
 * GitDocumentHeadDiffGeneratedImpl entities from them.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.impl.EntityFactory

public class GitDocumentHeadDiffGeneratedSchema(
  public val documentAttr: Long,
  public val headDiffAttr: Long,
  public val headStagedFragmentsDiffAttr: Long,
  public val speculativeFragmentsStateAttr: Long,
  public val stagedDiffAttr: Long,
  public val workingCopyMarkupAttr: Long,
) : EntityFactory {
  /**
   * Every entity it creates receives this same schema instance.
   */
  override fun create(eid: Int, initialized: Boolean): Entity =
    GitDocumentHeadDiffGeneratedImpl(eid, initialized, this)
}
