/*
 * Database entity pairing a working-copy document with an amend-copy document, deleted when either
 * referenced document is deleted.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.common.document.DocumentEntity

interface AmendDocument : LegacyEntity {
    @CascadeDeleteBy
    var workingCopy: DocumentEntity
    @CascadeDeleteBy
    var amendCopy: DocumentEntity
}
