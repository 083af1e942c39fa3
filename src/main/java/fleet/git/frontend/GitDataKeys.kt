package fleet.git.frontend

import fleet.frontend.navigation.ContextFile
import fleet.git.protocol.Oid
import noria.StateCell
import noria.model.FocusDataKey
import noria.ui.components.editor.EditorModel

/**
 * The git values that views put into the action context and git actions read from it.
 */
object GitDataKeys {
  /** The file statuses the action works on (selected rows of the changes tab). */
  internal val fileStatuses = FocusDataKey<List<FileStatusEntity>, List<FileStatusEntity>>("git.fileStatuses")
  val commitEditorModel = FocusDataKey<EditorModel, EditorModel>("git.commitEditorModel")
  val commitEditorSpinner = FocusDataKey<StateCell<Boolean>, StateCell<Boolean>>("git.commitEditorSpinner")
  /**
   * OpenCompareWithCurrentBranchAction requires this key, comparisonSide and the window key.
   */
  val repositoryEntityKey = FocusDataKey<RepositoryEntity, RepositoryEntity>("git.repository")
  /** Full ref name of the branch the action works on. */
  val branchRef = FocusDataKey<String, String>("git.branchRef")
  val filesToCompare = FocusDataKey<List<ContextFile>, List<ContextFile>>("git.filesToCompare")
  /**
   * There, target is where the diff range starts and title names that side.
   */
  val comparisonSide = FocusDataKey<GitComparisonSide, GitComparisonSide>("git.comparisonSide")
  val newBranchStart = FocusDataKey<GitNewBranchStart, GitNewBranchStart>("git.newBranchStart")
  val blameableEditor = FocusDataKey<GitBlameableEditor, GitBlameableEditor>("git.blameableEditor")
}

/** The revision a comparison is made against, with its title. */
data class GitComparisonSide(val title: String, val target: Oid)

/** Where a new branch starts: the name shown and the commit (or ref) it is made at. */
data class GitNewBranchStart(val name: String, val base: String)

/** Ids under which the changes tab publishes its file tree for tests. */
object GitChangesTestKeys {
  /**
   * Typed Any, so a reader must cast the value to the tree's real type.
   */
  val treeModel = FocusDataKey<Any, Any>("git.changes.treeModel")
  val treeFocus = FocusDataKey<Any, Any>("git.changes.treeFocus")
  val syncViewFocus = FocusDataKey<Any, Any>("git.changes.syncViewFocus")
  val syncViewOutgoingListRef = FocusDataKey<Any, Any>("git.changes.syncViewOutgoingListRef")
  val syncViewIncomingListRef = FocusDataKey<Any, Any>("git.changes.syncViewIncommingListRef")
}
