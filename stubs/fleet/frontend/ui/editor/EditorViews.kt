// Stand-in for the host editor's editor views: editor data/model of an editor entity, gutter extenders and widgets,
// interlines, the change stripe and the status bar, shown as text-tree nodes.
package fleet.frontend.ui.editor

import andel.lines.GutterWidget
import andel.lines.Interline
import andel.lines.Line
import andel.lines.LineBasedHeight
import andel.text.TextLine
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.DbEngine
import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.exists
import fleet.api.FileAddress
import fleet.common.document.EditorEntity
import fleet.common.document.documentFileEntity
import fleet.common.document.minimalOperation
import fleet.common.settings.SettingsKey
import fleet.diff.SideBySideDiffFragment
import fleet.frontend.HostRegistry
import fleet.frontend.editor.mutateNoCommand
import fleet.frontend.editor.redo
import fleet.frontend.editor.undo
import fleet.frontend.editor.actions.saveDocument
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.util.openmap.BoundedOpenMap
import kotlinx.coroutines.runBlocking
import noria.NoriaContext
import noria.StateCell
import noria.UiScope
import noria.UiTree
import noria.model.Theme
import noria.ui.components.editor.EditorComponent
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import java.util.concurrent.CopyOnWriteArrayList

// Key of the editor entity in EditorData.meta.
object EditorEntityKey : fleet.util.openmap.Key<EditorEntity>

// Key of an editor setting in EditorData.settings.
data class EditorSettingsKey<T>(val key: SettingsKey<T>)

enum class GutterSide { Left, Right }

val gutterPadding: Dp = 4.dp
val lineStatusWidth: Dp = 6.dp
val lineStatusWidthWithoutHover: Dp = 3.dp

// Extra gutter columns next to an editor's lines.
class GutterExtender(
  val width: Dp,
  val viewport: (NoriaContext, List<Line>) -> Viewport,
  val header: (NoriaContext.() -> Unit)? = null,
) {
  class Viewport(val forLine: (VisibleLine) -> ForLine)

  class ForLine(val leftPart: (NoriaContext.() -> Unit)?, val rightPart: (NoriaContext.() -> Unit)? = null)

  class LineLayout(val from: Long, val to: Long, val lineHeight: LineBasedHeight)

  class LineMetrics(val totalHeight: Dp, val interlinesAboveLineHeight: Dp, val interlinesBelowLineHeight: Dp)

  class VisibleLine(
    val text: TextLine,
    val layout: LineLayout,
    val metrics: LineMetrics,
    val hoveredLineNumber: StateCell<Long?>,
    val height: Dp,
    val digitBaseline: Dp,
    val topHalfLeading: Dp,
    val interlinesAboveLine: List<Pair<LineBasedHeight, Interline>>,
  )
}

fun interface GutterExtenderProvider {
  fun NoriaContext.provide(editor: State<EditorData>): GutterExtender?
}

// The gutter (blame, line status) that the plug-in adds to file editors.
interface GitGutterProviderEntity : LegacyEntity {
  var gitGutterProvider: GutterExtenderProvider
}

// Data of an editor entity: its current text, the entity in meta.
fun NoriaContext.editorData(
  editor: EditorEntity,
  theme: Theme = Theme.Default,
  settings: BoundedOpenMap<*, *> = BoundedOpenMap.empty(),
  softWrapBuilder: Any? = null,
): EditorData = EditorData(
  text = editor.document.text,
  meta = BoundedOpenMap.empty().assoc(EditorEntityKey, editor),
  editorEntity = editor,
  theme = theme,
  settings = settings,
  softWrapBuilder = softWrapBuilder,
)

// Typing replaces the editor's text (one undoable step).
fun editorModel(editor: EditorEntity, pluginScope: PluginScope? = null, allowDragAndDrop: Boolean = true): EditorModel =
  EditorModel(editor) { typed -> setEditorText(editor, typed) }

fun setEditorText(editor: EditorEntity, newText: String) {
  DbEngine.changeBlocking {
    if (!editor.exists() || !editor.document.writable) return@changeBlocking
    editor.mutateNoCommand(this) {
      command(andel.editor.EditorCommandType.TYPING, andel.editor.defaultGroupKey(andel.editor.EditorCommandType.TYPING)) {
        val old = document.text.toString()
        val op = minimalOperation(old, andel.text.Text.makeText(newText).toString())
        document.edit(op)
        carets = listOf(andel.editor.CaretPosition(op.transformOffset(old.length.toLong(), stickToRight = true)))
      }
    }
  }
}

// An editor with its gutter: the "editor" node, then a "line" node per line that has gutter content.
fun NoriaContext.editorWithGutterView(
  data: State<EditorData>,
  model: EditorModel,
  side: GutterSide = GutterSide.Left,
  gutterExtenderProvider: GutterExtenderProvider? = null,
) = renderEditor(data, model, listOfNotNull(gutterExtenderProvider) + gitGutterProviders())

@JvmName("editorWithGutterViewNamed")
fun NoriaContext.editorWithGutterView(model: EditorModel, data: State<EditorData>, gutterSide: GutterSide, extender: GutterExtenderProvider?) =
  editorWithGutterView(data, model, gutterSide, extender)

// A file editor as the host shows it: with the gutters the plug-ins registered and the change stripe.
fun NoriaContext.fileEditorView(editor: EditorEntity) {
  val data = object : State<EditorData> {
    override val value: EditorData get() = editorData(editor)
  }
  renderEditor(data, editorModel(editor), gitGutterProviders(), showCaret = true)
}

// The gutters that plug-ins registered; the host draws them in every editor (file and diff editors alike).
private fun gitGutterProviders(): List<GutterExtenderProvider> = byEntityType(GitGutterProviderEntity::class).map { it.gitGutterProvider }

private fun NoriaContext.renderEditor(data: State<EditorData>, model: EditorModel, providers: List<GutterExtenderProvider>, showCaret: Boolean = false) {
  val editorData = data.value
  val editor = editorData.editorEntity ?: model.editorEntity
  EditorComponent(editorData, model, trailing = {
    val node = UiTree.currentNode
    if (editor != null && node != null) {
      node.actions["undo"] = { DbEngine.changeBlocking { undo(editor) } }
      node.actions["redo"] = { DbEngine.changeBlocking { redo(editor) } }
      node.actions["save"] = { runBlocking { saveDocument(editor.document) } }
      if (showCaret) UiTree.node("caret", "line " + (editorData.text.lineAtCharOffset(editor.carets.firstOrNull()?.offset ?: 0).lineNumber + 1))
      stripe(editor)
    }
    gutter(data, providers)
  })
}

private fun NoriaContext.gutter(data: State<EditorData>, providers: List<GutterExtenderProvider>) {
  val editorData = data.value
  val text = editorData.text
  val extenders = providers.mapNotNull { with(it) { provide(data) } }
  val lines = (0 until text.linesCount()).map { i -> text.line(i).let { Line(i, it.fromChar, it.toCharIncludingSeparator) } }
  val viewports = extenders.map { it.viewport(this, lines) }
  val hovered = StateCell<Long?>(null)
  for (line in lines) {
    val textLine = text.line(line.lineIdx)
    val end = maxOf(textLine.fromChar, textLine.toChar)
    val interlines = editorData.interlines.query(textLine.fromChar, end).filter { it.from in textLine.fromChar..end }
    val widgets = editorData.gutterWidgets.query(textLine.fromChar, end).filter { it.from in textLine.fromChar..end }
    val visible = GutterExtender.VisibleLine(
      text = textLine,
      layout = GutterExtender.LineLayout(line.from, line.to, LineBasedHeight.ONE_LINE),
      metrics = GutterExtender.LineMetrics(20.dp * (1 + interlines.size), 20.dp * interlines.size, 0.dp),
      hoveredLineNumber = hovered,
      height = 20.dp,
      digitBaseline = 15.dp,
      topHalfLeading = 2.dp,
      interlinesAboveLine = interlines.map { LineBasedHeight.ONE_LINE to it.data },
    )
    val lineNode = UiTree.node("line", "${line.lineIdx + 1}: ${text.substring(textLine.fromChar, textLine.toChar)}") {
      interlines.forEach { renderInterline(it.data, editorData.meta) }
      widgets.forEach { renderGutterWidget(it.data, editorData.meta, line.lineIdx) }
      viewports.forEach { v ->
        val parts = v.forLine(visible)
        parts.leftPart?.invoke(this)
        parts.rightPart?.invoke(this)
      }
    }
    // Lines without gutter content are left out (their text is in the editor node).
    if (lineNode.children.isEmpty()) UiTree.currentNode?.children?.remove(lineNode)
  }
}

private fun NoriaContext.renderInterline(interline: Interline, meta: BoundedOpenMap<EditorData, Any>) {
  val render = HostRegistry.interlineRenderers[interline::class]
               ?: HostRegistry.interlineRenderers.entries.firstOrNull { it.key.isInstance(interline) }?.value
  if (render != null) render(interline, meta) else UiTree.node("interline", interline.toString())
}

private fun NoriaContext.renderGutterWidget(widget: GutterWidget, meta: BoundedOpenMap<EditorData, Any>, line: Long) {
  val render = HostRegistry.gutterWidgetRenderers[widget::class]
               ?: HostRegistry.gutterWidgetRenderers.entries.firstOrNull { it.key.isInstance(widget) }?.value
  if (render != null) render(widget, meta, line) else UiTree.node("gutter-widget", widget.toString())
}

// Change marks of the editor (from editorStripeDiff providers): "stripe" node with the changed lines.
private fun stripe(editor: EditorEntity) {
  val fragments = EditorStripes.providers.flatMap { runCatching { it(editor) }.getOrDefault(emptyList()) }
  if (fragments.isEmpty()) return
  UiTree.node("stripe", fragments.joinToString(", ") { f ->
    val first = f.rightStartLine + 1
    val kind = f.type.name.lowercase()
    if (f.rightLineCount <= 1) "$first $kind" else "$first-${f.rightStartLine + f.rightLineCount} $kind"
  })
}

object EditorStripes {
  val providers: MutableList<(EditorEntity) -> List<SideBySideDiffFragment>> = CopyOnWriteArrayList()
}

// Adds change marks to file editors.
fun ContributionScope.editorStripeDiff(provider: (EditorEntity) -> List<SideBySideDiffFragment>) {
  EditorStripes.providers.add(provider)
}

// What the status bar shows for an editor or a file.
data class EditorStatusBarData(val fileAddress: FileAddress?, val line: Long? = null, val column: Long? = null) {
  // Its widgets: the file on the left, the caret position on the right.
  val widgets: StatusBarWidgets
    get() = StatusBarWidgets(
      listOfNotNull(fileAddress?.let { f -> { UiTree.node("text", f.toString()); Unit } }),
      listOfNotNull(line?.let { l -> { UiTree.node("text", "$l:${column ?: 1}"); Unit } }),
    )
}

class StatusBarWidgets(val leftWidgets: List<() -> Unit>, val rightWidgets: List<() -> Unit>)

fun EditorEntity.editorGlobalStatusBarData(): EditorStatusBarData {
  val offset = carets.firstOrNull()?.offset ?: 0
  val line = document.text.lineAtCharOffset(offset)
  return EditorStatusBarData(document.documentFileEntity?.fileAddress, line.lineNumber + 1, offset - line.fromChar + 1)
}

fun plainEditorGlobalStatusBarData(fileAddress: FileAddress?): EditorStatusBarData = EditorStatusBarData(fileAddress)

// Node "statusbar" with the file and caret position, then [content].
fun NoriaContext.NavigationBar(data: State<EditorStatusBarData>, content: NoriaContext.() -> Unit) {
  val d = data.value
  val text = listOfNotNull(d.fileAddress?.toString(), d.line?.let { l -> "$l:${d.column ?: 1}" }).joinToString(" ")
  UiTree.node("statusbar", text) { content() }
}
