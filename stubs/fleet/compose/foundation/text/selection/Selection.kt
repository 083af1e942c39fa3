// Stand-in for the host editor's text selection container: runs its content.
package fleet.compose.foundation.text.selection

import noria.NoriaContext
import noria.UiScope

fun NoriaContext.NoriaSelectionContainer(content: NoriaContext.() -> Unit) = UiScope.content()
fun NoriaSelectionContainer(content: NoriaContext.() -> Unit, unused: Unit = Unit) = UiScope.content()
