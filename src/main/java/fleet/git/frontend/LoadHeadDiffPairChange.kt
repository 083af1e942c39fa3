/*
 * Writes loaded HEAD content into a HeadDiffPair inside a ChangeScope. If a supplied working-copy
 * editor or head document no longer exists, the pair is deleted. Otherwise the pair is marked
 * loaded, its editors, line ending and renderability are set, and its diff is linked to the
 * existing GitDocumentHeadDiff that matches both documents.
 */
package fleet.git.frontend

import andel.text.LineEnding
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.lookup
import fleet.common.document.DocumentEntity
import fleet.diff.frontend.DiffEditorEntity
import fleet.diff.frontend.createDiffEditorEntity
import fleet.kernel.plugins.PluginScope

internal class LoadHeadDiffPairChange(
  @JvmField
  val workingCopyEditor: DiffEditorEntity?,
  @JvmField
  val headDocument: DocumentEntity?,
  @JvmField
  val pair: HeadDiffPair,
  @JvmField
  val pairIsRenderable: Boolean,
  @JvmField
  val lineEnding: LineEnding?,
  @JvmField
  val pluginScope: PluginScope,
) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    // Null arguments are allowed; only an entity that was passed in but no longer exists removes
    // the pair.
    if ((workingCopyEditor != null && !workingCopyEditor.exists()) || (headDocument != null && !headDocument.exists())) {
      change.delete(pair)
    }
    else {
      pair.isLoaded = true
      pair.renderable = pairIsRenderable
      val headEditor = if (headDocument != null) {
        createDiffEditorEntity(change, pluginScope, pair, "head-editor", headDocument)
      }
      else {
        null
      }
      pair.headEditor = headEditor
      pair.headLineEnding = lineEnding
      pair.workingCopyEditor = workingCopyEditor
      // Without both documents there is no diff to find, and when no candidate matches, diff ends
      // up null.
      pair.diff = if (workingCopyEditor != null && headDocument != null) {
        // At most one head diff may exist for this working copy and head document
        var matching: GitDocumentHeadDiff? = null
        for (candidate in lookup(GitDocumentHeadDiff::document, workingCopyEditor.document)) {
          if (candidate.headDiff.oldDocument == headDocument) {
            // A second match raises IllegalArgumentException instead of silently picking one.
            require(matching == null) { "Collection contains more than one matching element: $matching, $candidate" }
            matching = candidate
          }
        }
        matching
      }
      else {
        null
      }
    }
  }
}
