/*
 * Drives the delete-local-branch action. It resolves the required repository and branch name, then
 * hides the action unless that name maps to a local branch. Only then does it register a callback
 * that launches the deletion in the plugin scope.
 */
package fleet.git.frontend

import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.PresenterScope
import noria.model.Requirement

class LocalBranchDeletePresenter(
    private val repositoryRequirement: Requirement<RepositoryEntity>,
    private val branchRequirement: Requirement<String>,
    private val pluginScope: PluginScope,
) : (PresenterScope) -> Unit {
    override fun invoke(presenterScope: PresenterScope) {
        val repository = presenterScope.getValue(repositoryRequirement)
        val branchToDelete = presenterScope.getValue(branchRequirement).let { repository.findBranch(it) }
        // The action is hidden when findBranch returns null or when the branch is not local. The
        // check below repeats this, so a hidden action never gets a callback.
        presenterScope.setHidden(branchToDelete == null || branchToDelete.local == false)
        if (branchToDelete != null && branchToDelete.local) {
            presenterScope.callback {
                coroutineScope.launch {
                    pluginScope.deleteLocalBranch(repository, branchToDelete)
                }
            }
        }
    }
}
