/*
 * Holds blame for one file of a repository: the blame computed at a commit, an integer per commit
 * oid in heatMap, and a nullable copy that document edits keep shifted. Deleting the repository
 * cascades here.
 */
package fleet.git.frontend

import andel.editor.DocumentComponent
import andel.editor.DocumentComponentKey
import andel.intervals.Intervals
import andel.operation.Operation
import andel.text.Text

import com.jetbrains.rhizomedb.CascadeDeleteBy
import com.jetbrains.rhizomedb.ChangeScope

import fleet.api.FileAddress
import fleet.common.document.DocumentComponentEntity
import fleet.git.protocol.Oid

import kotlinx.collections.immutable.PersistentMap

interface GitBlameEntity : DocumentComponentEntity<DocumentComponent> {

  @CascadeDeleteBy
  var repository: RepositoryEntity

  var fileAddress: FileAddress

  var commitOid: Oid?

  var originalBlame: Intervals<Long, BlameChunk>

  var heatMap: PersistentMap<Oid, Int>

  var blame: Intervals<Long, BlameChunk>?

  var loaded: Boolean

  /**
   * The key wraps eid, so distinct entities never share a component key.
   */
  override val key: DocumentComponentKey<DocumentComponent> get() = Key(eid)

  // Shifts the current blame intervals along with document edits.
  override fun asComponent(changeScope: ChangeScope): DocumentComponent = object : DocumentComponent {
    override fun edit(before: Text, after: Text, edit: Operation) {
      // originalBlame stays unshifted; while blame is null, edits leave it null.
      blame = blame?.edit(edit)
    }
  }

  data class Key(val eid: Int) : DocumentComponentKey<DocumentComponent>
}
