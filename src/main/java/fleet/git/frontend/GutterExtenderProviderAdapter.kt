/*
 * Adapts a plain function of context and editor state into a GutterExtenderProvider, whose provide
 * extension just calls that function with the receiver context.
 */
package fleet.git.frontend

import androidx.compose.runtime.State
import fleet.frontend.ui.editor.GutterExtender
import fleet.frontend.ui.editor.GutterExtenderProvider
import noria.NoriaContext
import noria.ui.components.editor.EditorData

internal class GutterExtenderProviderAdapter(private val function: (NoriaContext, State<EditorData>) -> GutterExtender?) : GutterExtenderProvider {
    override fun NoriaContext.provide(editor: State<EditorData>): GutterExtender? {
        return function(this, editor)
    }

    // Adapters wrapping the same function are equal
    override fun equals(other: Any?): Boolean {
        return other is GutterExtenderProviderAdapter && function == other.function
    }

    /**
     * Hashing the wrapped function keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int {
        return function.hashCode()
    }
}
