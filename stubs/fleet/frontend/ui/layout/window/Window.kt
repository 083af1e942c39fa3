// Stand-in for the host editor's window header: bars that plug-ins add to it and its popup buttons.
package fleet.frontend.ui.layout.window

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.compose.theme.components.Colors
import fleet.compose.theme.components.ghostButtonStyle
import fleet.frontend.HostRegistry
import fleet.frontend.layout.WindowEntity
import noria.NoriaContext
import noria.StateCell
import noria.UiScope
import noria.ui.components.popupToggle

/** The window being rendered. */
object LocalWindowEntity : noria.Local<WindowEntity>({ HostRegistry.window() })

val localWindowEntity: noria.Local<WindowEntity> get() = LocalWindowEntity

/** Something a plug-in shows in the window header; [shownState] tells whether its popup is open. */
fun interface WindowHeaderBar {
  fun NoriaContext.render(shownState: StateCell<Boolean>)
}

object WindowHeaderBarKeys {
  const val branchSelector = "branchSelector"
}

/** A header bar added to every window (created with `new(WindowHeaderBarExtensionEntity) { it[keyAttr] = ... }`). */
data class WindowHeaderBarExtensionEntity(override val eid: Int) : Entity {
  val key: String by keyAttr
  val bar: WindowHeaderBar by barAttr

  companion object : EntityType<WindowHeaderBarExtensionEntity>(WindowHeaderBarExtensionEntity::class, ::WindowHeaderBarExtensionEntity) {
    val keyAttr = requiredValue<String>("key")
    val barAttr = requiredValue<WindowHeaderBar>("bar")
  }
}

/** A header button: shows [content]; clicking it opens or closes a popup with [popup]. */
fun NoriaContext.headerPopupButton(popup: NoriaContext.() -> Unit, tooltip: String, content: NoriaContext.(Colors) -> Unit) {
  val style = ghostButtonStyle()
  popupToggle("header-button", tooltip, body = { UiScope.content(style.colors) }) { UiScope.popup() }
}
