package fleet.git.frontend

import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.PresenterScope
import noria.model.Requirement

class LocalBranchDeletePresenter(
    private val rr: Requirement<RepositoryEntity>,
    private val branchRequirement: Requirement<String>,
    private val pluginScope: PluginScope,
) : (PresenterScope) -> Unit {
    override fun invoke(presenterScope: PresenterScope) {
        val repository = presenterScope.getValue(rr)
        val branchToCheckout = presenterScope.getValue(branchRequirement).let { repository.findBranch(it) }
        // The action stays hidden unless the named branch is found and is local, so remote-only or
        // unknown names never offer deletion.
        presenterScope.setHidden(branchToCheckout == null || branchToCheckout.local == false)
        // The callback is registered only in the same case the action is shown; otherwise there is
        // nothing to invoke.
        if (branchToCheckout != null && branchToCheckout.local) {
            presenterScope.callback {
                coroutineScope.launch {
                    pluginScope.deleteLocalBranch(repository, branchToCheckout)
                }
            }
        }
    }
}
