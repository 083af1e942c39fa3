/*
 * Database entity that ties a document to a repository and an Oid revision. It also carries an
 * optional second document and an optional line ending for the version-controlled content.
 */
package fleet.git.frontend

import andel.text.LineEnding

import com.jetbrains.rhizomedb.CascadeDelete
import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.Unique

import fleet.common.document.DocumentEntity
import fleet.git.protocol.Oid

interface VcsContentEntity : LegacyEntity {
  @Unique
  @CascadeDeleteBy
  var document: DocumentEntity

  @CascadeDelete
  var vcsDocument: DocumentEntity?
  var vcsLineEnding: LineEnding?

  @CascadeDeleteBy
  var repository: RepositoryEntity

  var revision: Oid
}
