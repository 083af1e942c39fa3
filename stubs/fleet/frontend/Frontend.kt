// Stand-in for the host editor's frontend: VCS file status, renderer registration and the plug-in scope of views.
package fleet.frontend

import andel.lines.GutterWidget
import andel.lines.Interline
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import fleet.api.FileAddress
import fleet.common.settings.SettingsKey
import fleet.frontend.layout.WindowEntity
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.util.openmap.BoundedOpenMap
import noria.NoriaContext
import noria.model.ThemeKey
import noria.ui.components.editor.EditorData
import kotlin.reflect.KClass

enum class VcsStatus { Added, Modified, Removed, Conflict, Unchanged }

/** Gives the VCS status of files (shown in file trees). */
interface VcsStatusProviderEntity : LegacyEntity {
  var provider: (FileAddress) -> VcsStatus?
}

/** The status of [file] from the first provider that knows it. */
fun vcsStatus(file: FileAddress): VcsStatus? =
  byEntityType(VcsStatusProviderEntity::class).firstNotNullOfOrNull { it.provider(file) }

fun statusIcon(status: VcsStatus): ThemeKey<String>? =
  if (status == VcsStatus.Unchanged) null else ThemeKey("icons.vcs.status.${status.name.lowercase()}")

enum class FilesKeyboardNavigation { Select, Open }

object FleetFrontendSettingsKeys {
  val filesKeyboardNavigation = SettingsKey("files.keyboardNavigation", FilesKeyboardNavigation.Select)
}

/** The plug-in scope of the view being rendered. */
object LocalPluginScope : noria.Local<PluginScope>({
  fleet.kernel.Kernel.pluginScopes.firstOrNull() ?: error("no plug-in is loaded")
})

val localPluginScope: noria.Local<PluginScope> get() = LocalPluginScope

/** Registers how entities of [type] (dialogs) are drawn; the second argument is the window. */
fun <E : Entity> ContributionScope.entityRenderer(type: KClass<E>, render: NoriaContext.(E, WindowEntity?) -> Unit) {
  @Suppress("UNCHECKED_CAST")
  HostRegistry.entityRenderers[type] = render as NoriaContext.(Entity, WindowEntity?) -> Unit
}

/** Registers how gutter widgets of [type] are drawn: (widget, editor data, line number). */
fun <W : GutterWidget> ContributionScope.gutterWidgetRenderer(type: KClass<W>, render: NoriaContext.(W, BoundedOpenMap<EditorData, Any>, Long) -> Unit) {
  @Suppress("UNCHECKED_CAST")
  HostRegistry.gutterWidgetRenderers[type] = render as NoriaContext.(GutterWidget, BoundedOpenMap<EditorData, Any>, Long) -> Unit
}

/** Registers how interlines of [type] are drawn: (interline, editor data). */
fun <I : Interline> ContributionScope.interlineRenderer(type: KClass<I>, render: NoriaContext.(I, BoundedOpenMap<EditorData, Any>) -> Unit) {
  @Suppress("UNCHECKED_CAST")
  HostRegistry.interlineRenderers[type] = render as NoriaContext.(Interline, BoundedOpenMap<EditorData, Any>) -> Unit
}
