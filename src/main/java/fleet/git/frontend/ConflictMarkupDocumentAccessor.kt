/*
 * Exposes ConflictMarkupEntity.document as conflictMarkupDocument, by property delegation.
 */
package fleet.git.frontend

import fleet.common.document.DocumentEntity
import fleet.diff.frontend.ConflictMarkupEntity

internal var ConflictMarkupEntity.conflictMarkupDocument: DocumentEntity by ConflictMarkupEntity::document
