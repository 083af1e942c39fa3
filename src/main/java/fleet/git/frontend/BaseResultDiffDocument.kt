/*
 * Exposes a DocumentDiff's document as baseResultDiffDocument, by property delegation.
 */
package fleet.git.frontend

import fleet.common.document.DocumentEntity
import fleet.diff.frontend.DocumentDiff

internal var DocumentDiff.baseResultDiffDocument: DocumentEntity by DocumentDiff::document
