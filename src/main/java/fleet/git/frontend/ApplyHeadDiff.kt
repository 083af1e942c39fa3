/*
 * Stores a head diff on the HeadDiffPair found under its document's file address.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.lookupOne

import fleet.common.document.getDocumentFileEntity

internal object ApplyHeadDiff : (ChangeScope, GitDocumentHeadDiff) -> Unit {
  override fun invoke(changeScope: ChangeScope, diff: GitDocumentHeadDiff) {
    getDocumentFileEntity(diff.document)?.let {
      // A null file address exits the let, so a document without an address or without a matching
      // pair is left unchanged.
      lookupOne(HeadDiffPair::address, it.fileAddress ?: return@let)?.let { diffPair ->
        diffPair.diff = diff as GitDocumentDiff
      }
    }
  }
}
