// Stand-in for the host editor's diff views: diff side editors, patch entries of deltas, sticky bars; shown as text-tree nodes.
package fleet.diff.frontend

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import andel.editor.replaceAll
import andel.intervals.plus
import com.jetbrains.rhizomedb.DbEngine
import com.jetbrains.rhizomedb.Entity
import fleet.api.FileAddress
import fleet.compose.theme.Edge
import fleet.diff.SideBySideDiff
import fleet.diff.SideBySideDiffFragmentType
import fleet.frontend.editor.edit
import fleet.frontend.HostRegistry
import andel.lines.GutterWidget
import fleet.frontend.ui.editor.EditorEntityKey
import fleet.frontend.ui.editor.GutterExtenderProvider
import fleet.frontend.ui.editor.GutterSide
import fleet.frontend.ui.editor.editorWithGutterView
import fleet.kernel.plugins.PluginScope
import noria.NoriaContext
import noria.StateCell
import noria.UiScope
import noria.UiTree
import noria.model.Action
import noria.model.Theme
import noria.state
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import fleet.util.openmap.BoundedOpenMap

/** An editor as a diff shows it: what it displays, how it takes input, its gutter extension. */
data class DiffEditor(
  val data: EditorData,
  val model: EditorModel,
  val gutterExtenderProvider: GutterExtenderProvider? = null,
  val entity: DiffEditorEntity? = null,
  val pluginScope: PluginScope? = null,
)

/** The editor of [diffEditor]: its document's text; typing replaces the text (when editable). */
fun editorForDiff(pluginScope: PluginScope, diffEditor: DiffEditorEntity, theme: Theme, gutterExtenderProvider: GutterExtenderProvider? = null): DiffEditor {
  val editor = diffEditor.editor
  val data = EditorData(text = editor.document.text, editorEntity = editor, theme = theme,
                        meta = BoundedOpenMap.empty().assoc(EditorEntityKey, editor))
  val model = EditorModel(editor, type = if (!editor.document.writable) null else { s ->
    DbEngine.changeBlocking { editor.edit(this) { document.replaceAll(s) } }
  })
  return DiffEditor(data, model, gutterExtenderProvider, diffEditor, pluginScope)
}

fun maybeEditorForDiff(pluginScope: PluginScope, diffEditor: DiffEditorEntity?, theme: Theme): DiffEditor? =
  diffEditor?.let { editorForDiff(pluginScope, it, theme) }

data class DiffSideEditorWithReader(val editor: DiffEditor, val reader: DiffFragmentReader)

/** One side of a diff view: its editor, its fragments, the sides shown with it and its actions. */
data class DiffSideEditor(
  val editor: DiffEditor,
  val reader: DiffFragmentReader,
  val theirReaders: List<DiffFragmentReader> = emptyList(),
  val forwardChangesEnabled: Boolean = false,
  val editable: Boolean = false,
  val actions: List<Action> = emptyList(),
  val associated: List<DiffSideEditor> = emptyList(),
) {
  override fun toString() = "DiffSideEditor(${editor.data.text.charsCount()} chars, ${reader.size} fragments)"
}

fun diffEditor(our: DiffSideEditorWithReader, their: DiffSideEditorWithReader, forwardChangesEnabled: Boolean): DiffSideEditor =
  DiffSideEditor(our.editor, our.reader, listOf(their.reader), forwardChangesEnabled, our.editor.model.type != null)

fun DiffSideEditorWithReader.diffEditor(theirs: List<DiffSideEditorWithReader>, forwardChangesEnabled: Boolean, editable: Boolean): DiffSideEditor =
  DiffSideEditor(editor, reader, theirs.map { it.reader }, forwardChangesEnabled, editable)

/** The side with [markup] added to its editor. */
fun DiffSideEditor.applyMarkup(markup: DiffSideEditorMarkup): DiffSideEditor {
  val d = editor.data
  return copy(editor = editor.copy(data = d.copy(markup = d.markup + markup.markup, gutterWidgets = d.gutterWidgets + markup.gutterWidgets,
                                                  interlines = d.interlines + markup.interlines)))
}

/** The side shown together with [others] (they scroll together). */
fun DiffSideEditor.assoc(others: List<DiffSideEditor>): DiffSideEditor = copy(associated = others.map { it.copy(associated = emptyList()) })

/** Makes the two sides of a patch entry; override to add widgets or actions. */
open class PatchEntryBuilder {
  open fun leftDiffEditor(our: DiffSideEditorWithReader, their: DiffSideEditorWithReader): DiffSideEditor =
    diffEditor(our.copy(editor = our.editor.copy(data = our.editor.data.copy(markup = leftDiffMarkup(our.reader, their.reader, our.editor.data.text)))),
               their, forwardChangesEnabled = false)

  open fun rightDiffEditor(our: DiffSideEditorWithReader, their: DiffSideEditorWithReader): DiffSideEditor =
    diffEditor(our.copy(editor = our.editor.copy(data = our.editor.data.copy(markup = rightDiffMarkup(our.reader, their.reader, our.editor.data.text)))),
               their, forwardChangesEnabled = true)
}

/** The diff of one file: old side, new side (either may be missing) and their line diff. */
class PatchEntry(val left: DiffSideEditor?, val right: DiffSideEditor?, val diff: SideBySideDiff)

fun patchEntry(left: DiffEditor?, right: DiffEditor?, diff: SideBySideDiff?, builder: PatchEntryBuilder = PatchEntryBuilder()): PatchEntry? {
  if (left == null && right == null) return null
  val d = diff ?: fleet.diff.ijDiff(left?.data?.text ?: andel.text.Text.makeText(""), right?.data?.text ?: andel.text.Text.makeText(""))
  val l = left?.let { DiffSideEditorWithReader(it, leftDiffReader(d)) }
  val r = right?.let { DiffSideEditorWithReader(it, rightDiffReader(d)) }
  return PatchEntry(if (l != null && r != null) builder.leftDiffEditor(l, r) else l?.let { DiffSideEditor(it.editor, it.reader) },
                    if (l != null && r != null) builder.rightDiffEditor(r, l) else r?.let { DiffSideEditor(it.editor, it.reader) },
                    d)
}

fun NoriaContext.patchEntry(left: DiffEditor?, right: DiffEditor?, diff: SideBySideDiff?): PatchEntry? =
  fleet.diff.frontend.patchEntry(left, right, diff)

/** Renders a patch entry: its hunks ("-" old and "+" new lines, with their gutter buttons), then both editors. */
fun NoriaContext.renderPatchEntry(entry: PatchEntry, focusedElement: StateCell<out GitDiffDeltaFocusElement?>? = null) {
  val oldLines = entry.left?.editor?.data?.text?.let { fleet.diff.lineIndex(it).lines() }
  val newLines = entry.right?.editor?.data?.text?.let { fleet.diff.lineIndex(it).lines() }
  UiTree.node("diff", "${entry.diff.fragments.count { it.type != SideBySideDiffFragmentType.UNCHANGED }} changes") {
    entry.diff.fragments.filter { it.type != SideBySideDiffFragmentType.UNCHANGED }.forEach { f ->
      UiTree.node("hunk", "@@ -${f.leftStartLine + 1},${f.leftLineCount} +${f.rightStartLine + 1},${f.rightLineCount} @@ ${f.type.name.lowercase()}") {
        oldLines?.let { li -> (f.leftStartLine until f.leftEndLine).forEach { UiTree.node("line", "-" + li[it.toInt()]) } }
        newLines?.let { li -> (f.rightStartLine until f.rightEndLine).forEach { UiTree.node("line", "+" + li[it.toInt()]) } }
      }
    }
  }
  entry.left?.let { diffSideEditorView(it, GutterSide.Right, SplitPartScrollState(), focusedElement, 0.dp) }
  entry.right?.let { diffSideEditorView(it, GutterSide.Left, SplitPartScrollState(), focusedElement, 0.dp) }
}

/** Horizontal scroll position of one part of a split diff view. */
class SplitPartScrollState(var offset: Float = 0f)

fun NoriaContext.splitScollState3(): Triple<SplitPartScrollState, SplitPartScrollState, SplitPartScrollState> =
  state { Triple(SplitPartScrollState(), SplitPartScrollState(), SplitPartScrollState()) }.value

private val defaultEditorView: NoriaContext.(State<EditorData>, EditorModel, GutterSide, GutterExtenderProvider?) -> Unit =
  { data, model, side, extender -> editorWithGutterView(data, model, side = side, gutterExtenderProvider = extender) }

/** Gutter buttons and interlines of diff editors as clickable nodes in the editor's lines. */
private object DiffWidgetRenderers {
  private var diffScope: PluginScope? = null
  // Renewed after Kernel.shutdown cancelled it (a new session in the same JVM).
  private val fallbackScope: PluginScope
    get() = diffScope?.takeIf { it.coroutineContext[kotlinx.coroutines.Job]?.isActive != false } ?: fleet.kernel.Kernel.newPluginScope("diff").also { diffScope = it }

  private fun button(widget: GutterWidget?, label: String): Boolean {
    when (widget) {
      is RevertGutterWidget -> UiTree.node("button", "Revert$label").onClick = { DbEngine.changeBlocking { widget.chunk.apply(this) } }
      is ApplyWidget -> UiTree.node("button", "${widget.icon.name}$label").onClick = { widget.action(widget.pluginScope ?: fallbackScope) }
      else -> return false
    }
    return true
  }

  init {
    HostRegistry.gutterWidgetRenderers.putIfAbsent(RevertGutterWidget::class) { w, _, _ -> button(w, "") }
    HostRegistry.gutterWidgetRenderers.putIfAbsent(ApplyWidget::class) { w, _, _ -> button(w, "") }
    HostRegistry.interlineRenderers.putIfAbsent(DiffInterline::class) { i, _ ->
      i as DiffInterline
      UiTree.node("interline", i.toString()) { button(i.widget, "") }
    }
  }

  fun ensure() = Unit
}

/** One diff side: a "diff-side" node (select: focus this editor, actions: the side's actions) with the editor drawn by [content]. */
fun NoriaContext.diffSideEditorView(
  diffSideEditor: DiffSideEditor,
  gutterSide: GutterSide,
  hScrollState: SplitPartScrollState,
  focusedElement: StateCell<out GitDiffDeltaFocusElement?>?,
  sidePadding: Dp,
  content: NoriaContext.(State<EditorData>, EditorModel, GutterSide, GutterExtenderProvider?) -> Unit = defaultEditorView,
) {
  DiffWidgetRenderers.ensure()
  val e = diffSideEditor.editor
  UiTree.node("diff-side", "${diffSideEditor.reader.size} fragments") {
    val node = UiTree.currentNode!!
    diffSideEditor.actions.forEach { a -> node.actions[a.name] = { noria.model.ActionRegistry.perform(UiScope.currentActionContext, listOf(a)) } }
    val entity = e.data.editorEntity
    if (focusedElement != null && entity != null) node.onSelect = {
      @Suppress("UNCHECKED_CAST")
      (focusedElement as StateCell<GitDiffDeltaFocusElement?>).value = GitDiffDeltaFocusElement.EditorElement(entity)
    }
    content(mutableStateOf(e.data), e.model, gutterSide, e.gutterExtenderProvider)
  }
}

fun NoriaContext.diffSideEditorView(
  editor: DiffSideEditor,
  side: GutterSide,
  hscrollState: SplitPartScrollState,
  focused: StateCell<out GitDiffDeltaFocusElement?>?,
  sidePadding: Dp,
  unused: Unit = Unit,
  content: NoriaContext.(State<EditorData>, EditorModel, GutterSide, GutterExtenderProvider?) -> Unit = defaultEditorView,
) = diffSideEditorView(diffSideEditor = editor, gutterSide = side, hScrollState = hscrollState, focusedElement = focused,
                       sidePadding = sidePadding, content = content)

// --- deltas list ---

/** A patch-entry maker as the content renderer of [deltasView]. */
fun makePatchEntryDeltaRenderer(build: NoriaContext.(Delta, Entity) -> PatchEntry?):
  NoriaContext.(Delta, Entity, StateCell<GitDiffDeltaFocusElement?>?, Dp) -> Unit =
  { delta, entity, focused, _ -> build(delta, entity)?.let { renderPatchEntry(it, focused) } }

/**
 * The changed files of a diff view: per delta a header (click: expand or collapse, select: focus),
 * and for an expanded one its [content].
 */
fun <D : Delta> NoriaContext.deltasView(
  allDeltas: List<D>,
  diffTab: Entity,
  expandedKey: ExpandedMap,
  deltaFocusedElement: StateCell<out GitDiffDeltaFocusElement?>?,
  header: NoriaContext.(D, Color) -> Unit,
  content: NoriaContext.(D, Entity, StateCell<GitDiffDeltaFocusElement?>?, Dp) -> Unit,
) {
  @Suppress("UNCHECKED_CAST")
  val focusCell = deltaFocusedElement as StateCell<GitDiffDeltaFocusElement?>?
  UiTree.node("deltas", "${allDeltas.size} files") {
    allDeltas.forEach { delta ->
      val expanded = expandedKey.isExpanded(delta.path)
      UiTree.node("delta", (if (expanded) "[-] " else "[+] ") + delta.path.toString()) {
        val node = UiTree.currentNode!!
        node.onToggle = {
          DbEngine.changeBlocking { if (expandedKey.isExpanded(delta.path)) expandedKey.collapse(listOf(delta.path)) else expandedKey.expand(listOf(delta.path)) }
        }
        node.onClick = node.onToggle
        focusCell?.let { cell -> node.onSelect = { cell.value = GitDiffDeltaFocusElement.Delta(delta.path) } }
        UiTree.scope(delta.path) {
          header(delta, Color.Transparent)
          if (expanded) content(delta, diffTab, focusCell, plaqueHeight)
        }
      }
    }
  }
}

@JvmName("deltasViewOfPatchEntries")
fun <D : Delta> NoriaContext.deltasView(
  changes: List<D>,
  cellWithRevisionTab: Entity,
  expandedMapUnique: ExpandedMap,
  focusedElement: StateCell<out GitDiffDeltaFocusElement?>?,
  header: NoriaContext.(D, Entity) -> Unit,
  content: NoriaContext.(D, Entity) -> PatchEntry?,
) = deltasView(changes, cellWithRevisionTab, expandedMapUnique, focusedElement, { d, _ -> header(d, cellWithRevisionTab) },
               { d, e, f, _ -> content(d, e)?.let { renderPatchEntry(it, f) } })

// --- layout pieces ---

/** Height of a delta's header plaque. */
val plaqueHeight: Dp = 32.dp

/** The background of a delta header plaque (no pixels here). */
fun NoriaContext.deltaPlaqueModifier(color: Color, borders: Set<Edge> = emptySet(), cornerRadius: Dp = 0.dp): Modifier = Modifier

/** Content that stays at the top of a scrolled view; here drawn in place. */
fun NoriaContext.sticky(detachChildren: Boolean = false, startScrollOffset: Int = 0, content: BoxScope.() -> Unit) {
  UiTree.node("sticky") { UiScope.content() }
}
