/*
 * Decides whether any conflict fragment that is not yet resolved can still be auto-resolved. It
 * then renders the sticky button content through StickyButtonsContentLambda, passing that flag and
 * the caller's settings.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.Modifier
import fleet.diff.frontend.sticky
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.StateCell

internal class StickyButtonsLambda(
    private val conflictDiff: GitConflictDiffEntity,
    private val stickyButtonsOffset: Int,
    private val stickyButtonsModifier: Modifier,
    private val pluginScope: PluginScope,
    private val resultFocusState: StateCell<ResultEditorFocus>,
) : (BoxScope) -> Unit {
    override fun invoke(boxScope: BoxScope) {
        // Fragment metadata is matched to resolvedFragments by list index. With fragments 0..2
        // where only 1 is autoResolvable, the flag is true unless index 1 is resolved; with no
        // fragments it is false.
        val hasUnresolvedAutoResolvable = conflictDiff.fragmentsMeta.filterIndexed { i, _ ->
            i !in conflictDiff.resolvedFragments
        }.any { it.autoResolvable }
        val context = boxScope as NoriaContext
        noria.impl.Runtime.enterScope(context, 183)
        // The flag is computed anew on each invoke, and stickyButtonsOffset is passed as the
        // starting scroll offset.
        context.sticky(true,
                       startScrollOffset = stickyButtonsOffset,
                       content = noria.impl.Runtime.closure(arrayOf<Any?>(stickyButtonsModifier, hasUnresolvedAutoResolvable, pluginScope, conflictDiff, resultFocusState),
                                                            StickyButtonsContentLambda(stickyButtonsModifier, hasUnresolvedAutoResolvable, pluginScope, conflictDiff, resultFocusState)))
        noria.impl.Runtime.exitScope(context)
    }
}
