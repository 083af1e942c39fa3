/*
 * Writes loaded amend content into an AmendDiffPair inside a ChangeScope. If the working-copy
 * editor it was given no longer exists, the pair is deleted; otherwise the pair's renderability,
 * both editors and the head line ending are stored. When both editors exist, an AmendDocument
 * linking their documents is attached.
 */
package fleet.git.frontend

import andel.text.LineEnding
import andel.text.Text
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.getOrCreate
import fleet.diff.frontend.DiffEditorEntity
import fleet.diff.frontend.createDiffEditorEntity
import fleet.kernel.cascadeDelete
import fleet.kernel.plugins.PluginScope

internal class AmendDiffPairHeadChange(
  @JvmField
  val workingCopyEditor: DiffEditorEntity?,
  @JvmField
  val pair: AmendDiffPair,
  @JvmField
  val pairIsRenderable: Boolean,
  @JvmField
  val amendContent: Text?,
  @JvmField
  val amendLineEnding: LineEnding?,
  @JvmField
  val pluginScope: PluginScope,
) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    // A null working-copy editor is accepted; only one that was supplied but no longer exists
    // drops the pair.
    if (workingCopyEditor != null && !workingCopyEditor.exists()) {
      change.delete(pair)
    }
    else {
      pair.renderable = pairIsRenderable

      val headEditor = if (amendContent != null) {
        createDiffEditorEntity(change, pluginScope, pair, "head-editor", pair.address, amendContent)
      }
      else {
        null
      }
      pair.workingCopyEditor = workingCopyEditor
      pair.headEditor = headEditor
      pair.headLineEnding = amendLineEnding
      if (workingCopyEditor != null && headEditor != null) {
        // Keyed on the working-copy document, so an existing AmendDocument for it is reused; the
        // block fills only a newly created one.
        val state = change.getOrCreate(AmendDocument::workingCopy, workingCopyEditor.document) {
          workingCopy = workingCopyEditor.document
          amendCopy = headEditor.document
        }
        change.cascadeDelete(pair, state)
      }
    }
  }
}
