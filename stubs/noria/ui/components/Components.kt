// Stand-in for the host editor's UI components: text inputs, popups, drop-downs and scroll areas as text-tree nodes.
package noria.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.applyTo
import androidx.compose.ui.around
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.wrap
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.Colors
import fleet.compose.theme.components.ghostButtonStyle
import fleet.compose.theme.components.iconText
import fleet.compose.theme.text.TextSpec
import noria.NoriaContext
import noria.StateCell
import noria.UiNode
import noria.UiScope
import noria.UiTree
import noria.model.ActionContext
import noria.model.CommonTrigger
import noria.model.Presentation
import noria.model.Presenter
import noria.model.ThemeKey
import noria.model.Trigger
import noria.model.components.TextInputData
import noria.ui.components.editor.EditorData
import noria.ui.components.editor.EditorModel
import noria.ui.events.HandlerScope
import noria.ui.events.handler
import noria.ui.events.handler1
import noria.ui.events.popupCloser
import noria.windowManagement.extensions.FontCollection

/** Scope of content that can take focus. */
interface FocusTargetScope : NoriaContext

enum class MainToolbar(val isFleet: Boolean) { Old(false), New(false), Fleet(true) }

object IslandsLayoutLocals {
  val LocalMainToolbarStyle = noria.Local { MainToolbar.New }
}

/** Soft wrap by paragraph; kept as a value for editor data. */
class ParagraphSoftWrapBuilder(val width: Float, val textSpec: TextSpec, val fontCollection: FontCollection, val rasterization: Any?, val density: Density)

enum class PopupConstraints { ParentWidth, Content, None }
enum class PopupDirection { TopToBottom, BottomToTop, LeftToRight, RightToLeft }
enum class PopupPlace { Top, Bottom, Left, Right }
data class PopupPosition(val place: PopupPlace = PopupPlace.Bottom, val direction: PopupDirection = PopupDirection.TopToBottom)

enum class PopupAlignment { TopStart, TopCenter, TopEnd, BottomStart, BottomCenter, BottomEnd }

// ---- text inputs ----

data class TextInputStyle(val padding: PaddingValues = PaddingValues(8.dp, 4.dp, 8.dp, 4.dp), val error: Boolean = false, val large: Boolean = false)

fun defaultTextInputStyle() = TextInputStyle()
fun errorTextInputStyle() = TextInputStyle(error = true)
fun largeTextInputStyle() = TextInputStyle(large = true)
fun largeErrorTextInputStyle() = TextInputStyle(error = true, large = true)
fun NoriaContext.defaultTextInputStyle() = TextInputStyle()
fun NoriaContext.errorTextInputStyle() = TextInputStyle(error = true)
fun NoriaContext.largeTextInputStyle() = TextInputStyle(large = true)
fun NoriaContext.largeErrorTextInputStyle() = TextInputStyle(error = true, large = true)

fun createTextInputData(initialContent: String = ""): TextInputData = TextInputData(initialContent)

/** Text input bound to [state]: typing replaces the text and calls [onChange]; confirming calls [onConfirm]. */
class TextInputModel(
  val state: StateCell<TextInputData>,
  val onChange: (HandlerScope, String) -> Unit,
  val onConfirm: ((HandlerScope, String) -> Unit)?,
)

private val noChange: (HandlerScope, String) -> Unit = { _, _ -> }

fun textInputModel(state: StateCell<TextInputData>, onChange: (HandlerScope, String) -> Unit = noChange) =
  TextInputModel(state, onChange, null)

@JvmName("textInputModelConfirm")
fun textInputModel(state: StateCell<TextInputData>, onConfirm: (HandlerScope, String) -> Unit, onChange: (HandlerScope, String) -> Unit = noChange) =
  TextInputModel(state, onChange, onConfirm)

@JvmName("textInputModelClick")
fun textInputModel(state: StateCell<TextInputData>, onClick: (HandlerScope, String) -> Unit, onChange: (HandlerScope, String) -> Unit = noChange, unused: Unit = Unit) =
  TextInputModel(state, onChange, onClick)

fun NoriaContext.textInputModel(state: StateCell<TextInputData>, onChange: (HandlerScope, String) -> Unit = noChange) =
  TextInputModel(state, onChange, null)

@JvmName("textInputModelConfirmCtx")
fun NoriaContext.textInputModel(state: StateCell<TextInputData>, onConfirm: (HandlerScope, String) -> Unit, onChange: (HandlerScope, String) -> Unit = noChange) =
  TextInputModel(state, onChange, onConfirm)

@JvmName("textInputModelClickCtx")
fun NoriaContext.textInputModel(state: StateCell<TextInputData>, onClick: (HandlerScope, String) -> Unit, onChange: (HandlerScope, String) -> Unit = noChange, unused: Unit = Unit) =
  TextInputModel(state, onChange, onClick)

/** Node "input": typing replaces the text; clicking confirms (like pressing Enter). */
fun textInput(
  model: TextInputModel,
  modifier: Modifier = Modifier,
  placeholder: String? = null,
  style: TextInputStyle = TextInputStyle(),
  trailingContent: (NoriaContext.() -> Unit)? = null,
  leadingIcon: ThemeKey<String>? = null,
  enabled: Boolean = true,
) {
  val content = model.state.value.content
  UiTree.node("input", if (content.isEmpty() && placeholder != null) "($placeholder)" else content) {
    val node = UiTree.currentNode!!
    node.enabled = enabled
    if (style.error) node.text += " (error)"
    leadingIcon?.let { node.text = iconText(it) + " " + node.text }
    node.onType = handler1<String> { h, s ->
      model.state.value = TextInputData(s)
      model.onChange(h, s)
    }
    model.onConfirm?.let { c -> node.onClick = handler { h -> c(h, model.state.value.content) } }
    modifier.applyTo(node)
    modifier.around { trailingContent?.invoke(UiScope) }
  }
}

fun NoriaContext.textInput(
  model: TextInputModel,
  modifier: Modifier = Modifier,
  placeholder: String? = null,
  style: TextInputStyle = TextInputStyle(),
  trailingContent: (NoriaContext.() -> Unit)? = null,
  leadingIcon: ThemeKey<String>? = null,
  enabled: Boolean = true,
) = noria.ui.components.textInput(model, modifier, placeholder, style, trailingContent, leadingIcon, enabled)

fun NoriaContext.textInput(
  model: TextInputModel,
  icon: ThemeKey<String>,
  modifier: Modifier = Modifier,
  placeholder: String? = null,
  style: TextInputStyle = TextInputStyle(),
) = noria.ui.components.textInput(model, modifier, placeholder, style, leadingIcon = icon)

/** Placeholder shown by an empty editor input. */
class PlaceholderBuilder(val text: String)

fun simplePlaceholderBuilder(text: String) = PlaceholderBuilder(text)

/** Editor-backed input (e.g. a commit message): shown as an "editor" node. */
fun NoriaContext.textInput(
  model: EditorModel,
  data: EditorData,
  modifier: Modifier = Modifier,
  maxLines: Int = 1,
  placeholder: PlaceholderBuilder? = null,
  trailing: ((NoriaContext) -> Unit)? = null,
  verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
  style: TextInputStyle = TextInputStyle(),
) = noria.ui.components.editor.EditorComponent(data, model, placeholder?.text ?: "", modifier, trailing)

/** Readable form of a trigger's shortcut. */
fun triggerToShortcut(trigger: Trigger): String = when (trigger) {
  CommonTrigger.Confirm -> "Enter"
  CommonTrigger.ConfirmDialog -> "Ctrl+Enter"
  CommonTrigger.Cancel, CommonTrigger.ClosePopup -> "Escape"
  CommonTrigger.Select, CommonTrigger.Toggle -> "Space"
  CommonTrigger.SaveFile -> "Ctrl+S"
  else -> trigger.id
}

fun NoriaContext.triggerToShortcut(trigger: Trigger): String = noria.ui.components.triggerToShortcut(trigger)

// ---- drop-down ----

/** Node "dropdown" showing the current option, with one clickable "option" node per option. */
fun NoriaContext.dropDownList(options: List<String>, currentOption: StateCell<String>, modifier: Modifier = Modifier) {
  UiTree.node("dropdown", currentOption.value) {
    modifier.applyTo(UiTree.currentNode!!)
    options.forEach { o ->
      UiTree.node("option", if (o == currentOption.value) "* $o" else o).onClick = { currentOption.value = o }
    }
  }
}

// ---- popups ----

/**
 * A toggle node: clicking it shows or hides the popup; while shown, [popup] is rendered under it with a
 * ClosePopup action in its action context.
 */
fun popupToggle(kind: String, text: String, modifier: Modifier = Modifier, shown: StateCell<Boolean>? = null, body: (shown: Boolean) -> Unit, popup: () -> Unit) {
  val shownCell = shown ?: UiTree.slot("popup-shown", null) { noria.StateCell(false) }
  UiTree.node(kind, text) {
    val node = UiTree.currentNode!!
    node.onClick = { shownCell.value = !shownCell.value }
    modifier.applyTo(node)
    modifier.around { body(shownCell.value) }
    if (shownCell.value) renderPopup({ shownCell.value = false }, popup)
  }
}

/** Renders [content] as a "popup" node whose ClosePopup trigger and [hidePopup] call [close]. */
fun renderPopup(close: () -> Unit, content: () -> Unit) {
  val closeAction = noria.model.Action("popup.close", "Close Popup", listOf(CommonTrigger.ClosePopup, CommonTrigger.Cancel), emptyList(), emptyList(),
    Presenter { Presentation(false, true) { close() } })
  val ctx = UiScope.currentActionContext.withActions(listOf(closeAction))
  UiTree.node("popup") {
    UiScope.withActionContext(ctx) { popupCloser.provide(close) { content() } }
  }
}

/** Closes the popup that the running handler was rendered in. */
fun hidePopup() { popupCloser.current?.invoke() }
fun NoriaContext.hidePopup() = noria.ui.components.hidePopup()

/** A popup without its own trigger: its content is shown as a "popup" node. */
fun popup(alignment: PopupAlignment = PopupAlignment.BottomStart, content: NoriaContext.() -> Unit) {
  val closer = popupCloser.current ?: {}
  renderPopup(closer) { UiScope.content() }
}

fun NoriaContext.popup(alignment: PopupAlignment = PopupAlignment.BottomStart, content: NoriaContext.() -> Unit) =
  noria.ui.components.popup(alignment, content)

/** Content laid out as a menu inside a popup. */
fun NoriaContext.popupMenu(content: NoriaContext.() -> Unit) = UiTree.node("menu") { UiScope.content() }

/** Menu entry: a clickable "menu-item" node around its content. */
fun NoriaContext.popupMenuItem(onClick: HandlerScope.() -> Unit, enabled: Boolean = true, content: RowScope.() -> Unit) {
  UiTree.node("menu-item") {
    val node = UiTree.currentNode!!
    node.enabled = enabled
    if (enabled) node.onClick = handler(onClick)
    UiScope.content()
  }
}

fun NoriaContext.MultiPanelColumn(modifier: Modifier = Modifier, content: androidx.compose.foundation.layout.ColumnScope.() -> Unit) =
  modifier.wrap("column") { UiScope.content() }

/** Button opening a popup built by [popupBuilder]; [content] draws the button with its colours and shown state. */
fun NoriaContext.popupButton(
  popupBuilder: NoriaContext.() -> Unit,
  modifier: Modifier = Modifier,
  style: ButtonStyle = ghostButtonStyle(),
  shown: StateCell<Boolean>? = null,
  content: NoriaContext.(Colors, Boolean) -> Unit,
) = popupToggle("popup-button", "", modifier, shown, { s -> UiScope.content(style.colors, s) }) { UiScope.popupBuilder() }

/** Icon button opening a popup with [content]. */
fun NoriaContext.iconPopupButton(
  icon: ThemeKey<String>,
  modifier: Modifier = Modifier,
  position: PopupPosition = PopupPosition(),
  buttonStyle: ButtonStyle = ghostButtonStyle(),
  enabled: Boolean = true,
  content: NoriaContext.() -> Unit,
) = popupToggle("popup-button", iconText(icon), modifier, null, {}) { UiScope.content() }

// ---- other containers ----

fun NoriaContext.mouseBlocker(content: NoriaContext.() -> Unit) = UiScope.content()
fun Modifier.mouseBlocker(): Modifier = this

fun NoriaContext.scroll(direction: noria.ui.core.ScrollDirection = noria.ui.core.ScrollDirection.VERTICAL, modifier: Modifier = Modifier, content: NoriaContext.() -> Unit) =
  modifier.wrap("scroll") { UiScope.content() }

fun NoriaContext.VerticalScroll(state: androidx.compose.foundation.ScrollState, modifier: Modifier = Modifier, content: NoriaContext.() -> Unit) =
  modifier.wrap("scroll") { UiScope.content() }

fun NoriaContext.AutosizeScrollbar(state: androidx.compose.foundation.ScrollState, modifier: Modifier = Modifier, content: NoriaContext.() -> Unit) =
  modifier.wrap("scroll") { UiScope.content() }
