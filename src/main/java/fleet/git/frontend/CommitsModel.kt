/*
 * Bundles a commit list entity with its commits list model and a mutable list-state cell.
 */
package fleet.git.frontend

import noria.StateCell
import noria.ui.components.list.ListModel
import noria.ui.components.list.ListState

data class CommitsModel(val list: GitCommitListEntity, val commits: ListModel<GitCommitEntity>, val listState: StateCell<ListState>)
