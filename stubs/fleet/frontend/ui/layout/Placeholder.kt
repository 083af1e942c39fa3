// Stand-in for the host editor's empty-tab placeholder: icon, title, text and extra content.
package fleet.frontend.ui.layout

import noria.NoriaContext
import noria.UiTree
import noria.model.ThemeKey

fun NoriaContext.defaultTabPlaceholder(icon: ThemeKey<String>?, title: String, text: String, content: NoriaContext.() -> Unit) {
  UiTree.node("placeholder", title) {
    icon?.let { UiTree.node("icon", it.name) }
    UiTree.node("text", text)
    content()
  }
}
