/*
 * Stores a loaded amend diff on the AmendDiffPair whose address matches the diff document's file
 * address, and marks it loaded.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookupOne

import fleet.common.document.getDocumentFileEntity

internal object AmendDocumentDiffUpdater : (ChangeScope, GitDocumentAmendDiff) -> Unit {
  override fun invoke(scope: ChangeScope, diff: GitDocumentAmendDiff) {
    // Does nothing when the document has no file entity, no address, or no matching pair.
    getDocumentFileEntity(diff.document)?.fileAddress?.let { address ->
      lookupOne(AmendDiffPairAddress, address)?.apply {
        this.diff = diff
        isLoaded = true
      }
    }
  }
}
