// Stand-in for the host editor's overlay host: its content is rendered in place.
package fleet.compose.theme.overlay

import androidx.compose.foundation.layout.BoxScope
import noria.NoriaContext
import noria.UiScope
import noria.ui.core.OverlayHostKey

fun NoriaContext.OverlayHost(key: OverlayHostKey, content: BoxScope.() -> Unit) = UiScope.content()
