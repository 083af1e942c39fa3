/*
 * True only when the document has a VCS head and that head links to a VCS document.
 */
package fleet.git.frontend

import fleet.common.document.DocumentEntity

internal object HasVcsDocument : (DocumentEntity) -> Boolean {
  override fun invoke(document: DocumentEntity): Boolean {
    return document.vcsHead?.vcsDocument != null
  }
}
