// Stand-in for the host editor's text links: a clickable node.
package noria.ui.text

import androidx.compose.ui.Modifier
import androidx.compose.ui.applyTo
import noria.NoriaContext
import noria.UiTree
import noria.ui.events.HandlerScope
import noria.ui.events.handler

fun Link(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: HandlerScope.() -> Unit) {
  UiTree.node("link", text).also {
    it.enabled = enabled
    if (enabled) it.onClick = handler(onClick)
    modifier.applyTo(it)
  }
}

fun NoriaContext.Link(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: HandlerScope.() -> Unit) =
  noria.ui.text.Link(text, modifier, enabled, onClick)
