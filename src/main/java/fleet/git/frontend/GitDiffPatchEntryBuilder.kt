/*
 * Builds the two editors of a Git diff view. The left editor gets revert widgets in its gutter and
 * between lines, plus a Save File action when the right editor's document is savable. The right
 * editor, when a document diff exists, gets staging interlines, stage buttons and gutter extenders
 * that share one checkbox state. Both results are finished by diffEditor; only the right side
 * enables forwarding changes.
 */
package fleet.git.frontend

import andel.intervals.plus
import andel.lines.LineBasedHeight
import androidx.compose.ui.unit.Dp
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.diff.SideBySideDiffFragmentType.ADDED
import fleet.diff.SideBySideDiffFragmentType.UNCHANGED
import fleet.diff.frontend.DiffSideEditor
import fleet.diff.frontend.DiffSideEditorWithReader
import fleet.diff.frontend.PatchEntryBuilder
import fleet.diff.frontend.addedInterlines
import fleet.diff.frontend.buildChunk
import fleet.diff.frontend.diffEditor
import fleet.diff.frontend.gutterWidgets
import fleet.diff.frontend.interlineRevertWidget
import fleet.diff.frontend.leftDiffMarkup
import fleet.frontend.editor.actions.isSavable
import fleet.frontend.editor.actions.saveDocument
import fleet.frontend.navigation.ContextDirectory
import fleet.frontend.ui.editor.EditorEntityKey
import fleet.frontend.ui.triggers.GitActionId
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.buildAction
import noria.model.CommonTrigger

/**
 * status and documentDiff drive only the right side's staging UI; editorLineHeight is used only to
 * convert the empty interline height.
 */
internal class GitDiffPatchEntryBuilder(
  private val status: FileStatusEntity,
  private val documentDiff: GitDocumentDiff?,
  private val editorLineHeight: Dp,
  private val pluginScope: PluginScope,
) : PatchEntryBuilder() {

  override fun leftDiffEditor(our: DiffSideEditorWithReader, their: DiffSideEditorWithReader): DiffSideEditor {
    // The other side's editor must carry an EditorEntityKey in its meta; both the revert widgets
    // and the save action act on that entity.
    val rightEditor = their.editor.data.meta[EditorEntityKey]!!
    // Gutter revert widgets are made for every fragment type except ADDED and UNCHANGED.
    val revertWidgets = gutterWidgets(our.reader,
                                      their.reader,
                                      our.editor.data.text,
                                      rightEditor,
                                      predicate = { type -> type !in setOf(ADDED, UNCHANGED) },
                                      computeWidget = { chunk -> chunk.interlineRevertWidget() })
    // Added fragments get their revert widgets as interlines, rebuilding each chunk from its
    // index.
    val interlineWidgets = addedInterlines(our.reader,
                                           their.reader,
                                           our.editor.data.text) { index ->
      buildChunk(our.reader, their.reader, index, our.editor.data.text, rightEditor).interlineRevertWidget()
    }
    // Existing gutter widgets are kept and the revert widgets are appended, but interlines and
    // markup are replaced outright.
    val editor = our.editor.copy(data = our.editor.data.copy(interlines = interlineWidgets, gutterWidgets = our.editor.data.gutterWidgets + revertWidgets, markup = leftDiffMarkup(our.reader, their.reader, our.editor.data.text)))
    // Changes made on this side are not forwarded.
    val diffEditor = diffEditor(our.copy(editor = editor), their, forwardChangesEnabled = false)
    // A document that isn't savable leaves the editor with no actions.
    return diffEditor.copy(actions = if (isSavable(rightEditor.document)) {
      listOf(buildAction(GitActionId.GitSaveFile.id, "Save File") {
        shortcut(CommonTrigger.SaveFile)
        val contextDirectory = optional(ContextDirectory)
        callback {
          // The context directory's file address is preferred; otherwise it falls back to the
          // first workspace root, and may be null if there are none.
          val fileAddress = getValue(contextDirectory)?.fileAddress ?: SharedWorkspaceRootEntity.all().firstOrNull()?.dirAddress
          // The save runs in a coroutine, so the callback returns without waiting for it.
          coroutineScope.launch {
            saveDocument(rightEditor.document, fileAddress)
          }
        }
      })
    }
    else emptyList())
  }

  override fun rightDiffEditor(our: DiffSideEditorWithReader, their: DiffSideEditorWithReader): DiffSideEditor {
    // Without a document diff, the default right editor from PatchEntryBuilder is used unchanged.
    if (documentDiff == null) return super.rightDiffEditor(our, their)
    // The checkbox state is computed once so that interlines and stage buttons reflect the same
    // state.
    val checkboxesState = status.getStageCheckboxesState(documentDiff)
    // Height of an empty diff interline in line-based units (percent of an editor line)
    val emptyDiffInterlineLineHeight = LineBasedHeight((EmptyDiffInterline.height / editorLineHeight * 100).toLong())
    // Interlines and gutter widgets are appended to the existing ones, while markup is replaced.
    // For example, a 10dp empty interline at a 20dp line height gives 50 units. The gutter
    // extender receives the set of indices whose head-staged fragment type is UNCHANGED.
    val diffEditor = our.editor.copy(data = our.editor.data.copy(interlines = our.editor.data.interlines + convertToDeletedAndEmptyInterlines(documentDiff.workingCopyMarkup.interlines,
                                                                                                                                             status,
                                                                                                                                             documentDiff,
                                                                                                                                             emptyDiffInterlineLineHeight,
                                                                                                                                             checkboxesState),
                                                                 gutterWidgets = our.editor.data.gutterWidgets + convertToStageButtonGutterWidgets(documentDiff.workingCopyMarkup.stageWidgets,
                                                                                                                                                   status,
                                                                                                                                                   documentDiff,
                                                                                                                                                   checkboxesState),
                                                  markup = documentDiff.workingCopyMarkup.markup),
                                     gutterExtenderProvider = makeGutterExtenderProviderForDiff(documentDiff.stagedDiff, documentDiff.headStagedFragmentsDiff.mapIndexedNotNull { index, type ->
                                       if (type == UNCHANGED) index else null
                                     }.toSet()))
    // The right side has forwardChangesEnabled set to true, unlike the left.
    return diffEditor(our.copy(editor = diffEditor), their, forwardChangesEnabled = true)
  }
}
