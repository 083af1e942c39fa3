/*
 * Renders the repository picker inside the goto panel. An empty result shows a hint; otherwise
 * each repository worktree becomes a row with its match-highlighted name and its parent path.
 * Choosing a row does two things: it records the repository in the open goto panel's action
 * context, and it runs the new-branch action with that repository in context. The list state is
 * created inside a scope keyed by the query text.
 */
package fleet.git.frontend

import androidx.compose.ui.unit.dp

import fleet.api.name
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.frontend.actions.windowEntity
import fleet.frontend.layout.dialogs
import fleet.frontend.ui.gotoPanel.GotoPanel
import fleet.frontend.ui.gotoPanel.gotoPanelHintLabel
import fleet.frontend.ui.gotoPanel.gotoPanelListCell
import fleet.frontend.ui.gotoPanel.performGotoPanelAction
import fleet.kernel.plugins.PluginScope

import noria.NoriaContext
import noria.impl.enterScope
import noria.impl.exitScope
import noria.model.ActionContext
import noria.model.Propagate
import noria.ui.components.FocusTargetScope
import noria.ui.components.list.InnerList
import noria.ui.components.list.ListItem
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.defaultListState
import noria.ui.components.list.listModel

internal class RepoListContent(
    private val repos: RepoResult,
    private val pluginScope: PluginScope,
    private val thisRepoList: FocusTargetScope,
) : (NoriaContext) -> Unit {
    override fun invoke(context: NoriaContext) {
        with(context) {
            // With no repositories, the hint replaces the list entirely, and no list state or
            // model is built.
            if (repos.repos.isEmpty()) {
                gotoPanelHintLabel("No actions found")
            } else {
                val gotoMatcher = repos.matcher
                // The list state is scoped by the current query
                noriaState?.enterScope(repos.query)
                // Creating the state between enterScope and exitScope gives each distinct query
                // its own list state. If noriaState is null, both scope calls are skipped.
                val state = defaultListState()
                noriaState?.exitScope()
                // Each row is keyed by its worktree and carries the whole repo item as its value.
                val list = repos.repos.map { item ->
                    ListItem(item.worktree, item) { opts ->
                        gotoPanelListCell(opts) { colors ->
                            UiText(
                                buildStringWithMatcher(item.worktree.name, gotoMatcher.toMatcher(), color = colors.text),
                                trimMode = Trim.Middle
                            )
                            // The secondary line shows the worktree's parent path joined into
                            // text, or an empty string when the path has no parent.
                            UiText(
                                item.worktree.path.parent()?.joinToString() ?: "",
                                colors.secondaryText
                            )
                        }
                    }
                }
                // Hovering does not change the selection. The handler receives the chosen items
                // and uses only the first.
                val model =
                    listModel(list, state,
                        ListViewOptions(showDetailedErrors = true, hoverSelection = false, itemSpacing = 4.dp)
                    ) { items ->
                        val window = actionContext.windowEntity
                        pluginScope.changeAsync {
                            // The first open goto panel, if any, gets the chosen repository added
                            // to its existing action context. If the panel has no context yet, a
                            // fresh one is used.
                            window.dialogs.filterIsInstance<GotoPanel>().firstOrNull()?.let { panel ->
                                panel.actionContext = (panel.actionContext ?: ActionContext()).put(
                                    GitDataKeys.repositoryEntityKey,
                                    items.first()
                                )
                            }
                        }
                        // The action gets the repository from the current action context, not from
                        // the panel update above.
                        performGotoPanelAction(listOf(gitNewBranchFactoryID), pluginScope, actionContext.put(
                            GitDataKeys.repositoryEntityKey,
                            items.first()
                        ))
                        // STOP ends propagation of the selection event here.
                        Propagate.STOP
                    }
                thisRepoList.InnerList(model, virtualized = true)
            }
        }
    }
}
