// Stand-in for the host editor's editor component model: editor data and model, shown as an "editor" node.
package noria.ui.components.editor

import andel.intervals.Intervals
import andel.lines.GutterWidget
import andel.lines.Interline
import andel.lines.LineBasedHeight
import andel.text.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.applyTo
import androidx.compose.ui.around
import fleet.util.openmap.BoundedOpenMap
import noria.NoriaContext
import noria.UiScope
import noria.UiTree
import noria.model.Theme
import noria.model.components.editor.MarkupData
import noria.ui.core.OverlayHostKey

/** What an editor shows: text, interlines, gutter widgets, markup and extra values in [meta]. */
data class EditorData(
  val text: Text = Text.makeText(""),
  val interlines: Intervals<Long, Interline> = Intervals.empty(),
  val gutterWidgets: Intervals<Long, GutterWidget> = Intervals.empty(),
  val markup: Intervals<Long, MarkupData> = Intervals.empty(),
  val meta: BoundedOpenMap<EditorData, Any> = BoundedOpenMap.empty(),
  val editorEntity: fleet.common.document.EditorEntity? = null,
  val theme: Theme = Theme.Default,
  val settings: BoundedOpenMap<*, *> = BoundedOpenMap.empty(),
  val softWrapBuilder: Any? = null,
)

/** How an editor reacts to input: [type] replaces the whole text (set by whoever makes the model). */
open class EditorModel(
  val editorEntity: fleet.common.document.EditorEntity? = null,
  val type: ((String) -> Unit)? = null,
)

/** Key under which a diff editor keeps the blame gutter width in its [EditorData.meta]. */
object BlameGutterWidth

enum class CaretRenderers { Default, VerticalThin, Block }

/** Host for interlines drawn over several editors. */
data class InterlineHostKey(val id: Long) : OverlayHostKey

private var interlineHostIds = 0L
fun createInterlineHostId(): Long = ++interlineHostIds

/** Total height of the given interlines. */
fun <I> List<Pair<LineBasedHeight, I>>.measure(): LineBasedHeight = fold(LineBasedHeight(0)) { a, p -> a + p.first }

/** Node "editor" with the text; typing replaces the text through the model. */
fun EditorComponent(
  data: EditorData,
  model: EditorModel,
  accessibleName: String = "",
  modifier: Modifier = Modifier,
  trailing: ((NoriaContext) -> Unit)? = null,
) {
  UiTree.node("editor", data.text.toString()) {
    val node = UiTree.currentNode!!
    if (accessibleName.isNotEmpty() && data.text.charsCount() == 0L) node.text = "($accessibleName)"
    model.type?.let { t -> node.onType = t }
    modifier.applyTo(node)
    modifier.around { trailing?.invoke(UiScope) }
  }
}

fun NoriaContext.EditorComponent(data: EditorData, model: EditorModel, accessibleName: String = "", modifier: Modifier = Modifier) =
  noria.ui.components.editor.EditorComponent(data, model, accessibleName, modifier, null)
