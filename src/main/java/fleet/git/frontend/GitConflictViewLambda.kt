/*
 * Renders a three-pane merge-conflict view when invoked with a rendering context, using an outer
 * horizontal split whose second pane holds an inner horizontal split. Every pane gets the same
 * conflict entity, the same triple of horizontal scroll states, the same focused-element cell and
 * the same result-focus cell, so the three editors read and write shared scroll and focus state.
 * The two split-state cells are separate, so each divider keeps its own position.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import fleet.diff.frontend.DiffSideEditor
import fleet.diff.frontend.GitDiffDeltaFocusElement
import fleet.diff.frontend.SplitPartScrollState
import fleet.kernel.plugins.PluginScope
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda
import noria.NoriaContext
import noria.StateCell
import noria.ui.components.editor.InterlineHostKey
import noria.ui.components.split.SplitDirection
import noria.ui.components.split.SplitState
import noria.ui.components.split.splitView

// Lays out the three conflict editors as nested horizontal splits: left | (middle | right).
internal class GitConflictViewLambda(
    private val leftMiddleSplitState: StateCell<SplitState>,
    private val editorOffset: Dp,
    private val left: DiffSideEditor,
    private val hscrolls: Triple<SplitPartScrollState, SplitPartScrollState, SplitPartScrollState>,
    private val focusedElement: StateCell<GitDiffDeltaFocusElement>,
    private val sidePadding: Dp,
    private val pluginScope: PluginScope,
    private val conflict: GitConflictDiffEntity,
    private val stickyButtonsModifier: Modifier,
    private val stickyButtonsOffset: Int,
    private val resultFocusState: StateCell<ResultEditorFocus>,
    private val middleRightSplitState: StateCell<SplitState>,
    private val middle: DiffSideEditor,
    private val interlineHostKey: InterlineHostKey,
    private val right: DiffSideEditor,
) : Function1<NoriaContext, Unit>, Lambda<Unit>(1) {
    /**
     * Each pane is built by constructing a pane lambda from the captured values and invoking it at
     * once on the current scope receiver through (this).
     */
    override fun invoke(context: NoriaContext) {
        // The outer divider position lives in leftMiddleSplitState, so moving it resizes the left
        // pane against the combined middle-and-right area.
        context.splitView(
            direction = SplitDirection.HORIZONTAL,
            state = leftMiddleSplitState,
        ) {
            first {
                ConflictBox(
                    editorOffset = editorOffset,
                    left = left,
                    hscrolls = hscrolls,
                    focusedElement = focusedElement,
                    sidePadding = sidePadding,
                    pluginScope = pluginScope,
                    conflictDiff = conflict,
                    stickyButtonsModifier = stickyButtonsModifier,
                    stickyButtonsOffset = stickyButtonsOffset,
                    resultFocusState = resultFocusState,
                )(this)
            }
            // This second pane nests another split rather than an editor, which turns two two-way
            // splits into three columns.
            second {
                // This split uses middleRightSplitState, so dragging its divider changes only the
                // middle/right ratio.
                splitView(
                    direction = SplitDirection.HORIZONTAL,
                    state = middleRightSplitState,
                ) {
                    first {
                        // The middle pane gets interlineHostKey and no sidePadding, while the two
                        // outer panes get sidePadding and no interline key.
                        EditorBoxLambda(
                            editorOffset = editorOffset,
                            middle = middle,
                            hscrolls = hscrolls,
                            focusedElement = focusedElement,
                            interlineHostKey = interlineHostKey,
                            resultFocusState = resultFocusState,
                            conflictDiff = conflict,
                            stickyButtonsOffset = stickyButtonsOffset,
                            stickyButtonsModifier = stickyButtonsModifier,
                            pluginScope = pluginScope,
                        )(this)
                    }
                    second {
                        // propagateMinConstraints passes the slot's minimum size down to the right
                        // pane's content so that it fills its split part. Only the right pane is
                        // wrapped this way.
                        Box(propagateMinConstraints = true) {
                            RightSideBoxLambda(
                                editorOffset = editorOffset,
                                right = right,
                                hscrolls = hscrolls,
                                focusedElement = focusedElement,
                                sidePadding = sidePadding,
                                pluginScope = pluginScope,
                                conflictDiff = conflict,
                                stickyButtonsModifier = stickyButtonsModifier,
                                stickyButtonsOffset = stickyButtonsOffset,
                                resultFocusState = resultFocusState,
                            )(this)
                        }
                    }
                }
            }
        }
    }
}
