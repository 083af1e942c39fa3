// Stand-in for the host editor's themed components: texts, buttons, icons, menus and progress as text-tree nodes.
package fleet.compose.theme.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.Shape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.applyTo
import androidx.compose.ui.around
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.wrap
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.compose.theme.text.TextSpec
import noria.NoriaContext
import noria.UiNode
import noria.UiScope
import noria.UiTree
import noria.model.ThemeKey
import noria.model.Trigger
import noria.ui.events.HandlerScope
import noria.ui.events.handler

/** Placeholder text of an icon. */
fun iconText(key: ThemeKey<*>): String = "[icon:${key.name}]"

// ---- values ----

interface ItemOpts {
  val isSelected: Boolean
  val isCursor: Boolean get() = false
  val isHovered: Boolean get() = false
}

data class ItemCellColors(
  val text: Color = Color.Black,
  val secondaryText: Color = Color.Gray,
  val weakText: Color = Color.Gray,
  val fill: Color = Color.Transparent,
  val background: Color = Color.Transparent,
)

fun itemCellColors(opts: ItemOpts): ItemCellColors =
  if (opts.isSelected) ItemCellColors(fill = Color(0xffdde8ff)) else ItemCellColors()
fun NoriaContext.itemCellColors(opts: ItemOpts): ItemCellColors = fleet.compose.theme.components.itemCellColors(opts)
fun NoriaContext.popupItemCellColors(opts: ItemOpts): ItemCellColors = fleet.compose.theme.components.itemCellColors(opts)

data class Colors(
  val background: Color = Color.Transparent,
  val hoveredBackground: Color = Color.Transparent,
  val focusedBackground: Color = Color.Transparent,
  val foreground: Color = Color.Black,
)

data class Decorations(val height: Dp = 24.dp, val shape: Shape = RoundedCornerShape(4.dp), val overlaySize: Dp = 0.dp)

data class ButtonStyle(val name: String = "default", val colors: Colors = Colors(), val decorations: Decorations = Decorations()) {
  companion object {
    val Primary = ButtonStyle("primary")
    val Dimmed = ButtonStyle("dimmed", Colors(foreground = Color.Gray))
    val Focused = ButtonStyle("focused")
  }
}

object ButtonStyleKeys {
  val contextComponent = ButtonStyle("contextComponent")
  val compactborderedPopupButton = ButtonStyle("compactBorderedPopupButton")
}

fun buttonStyle() = ButtonStyle()
fun ghostButtonStyle() = ButtonStyle("ghost")
fun largePrimaryButtonStyle() = ButtonStyle("largePrimary")
fun tinyGhostButtonStyle() = ButtonStyle("tinyGhost")
fun NoriaContext.buttonStyle() = ButtonStyle()
fun NoriaContext.ghostButtonStyle() = ButtonStyle("ghost")
fun NoriaContext.largePrimaryButtonStyle() = ButtonStyle("largePrimary")
fun NoriaContext.tinyGhostButtonStyle() = ButtonStyle("tinyGhost")

/** Text style of a button style's label. */
fun textStyle(style: ButtonStyle): TextStyle = TextStyle(color = style.colors.foreground)

val CaptionSmall = TextStyle()

object Thickness {
  val regular: Dp = 1.dp
}

enum class Trim { Start, Middle, End }

/** Finds the ranges of a text that match a search. */
fun interface Matcher {
  fun match(text: String): List<IntRange>
}

/** Case-insensitive substring matcher. */
class SubstringMatcher(val pattern: String) : Matcher {
  override fun match(text: String): List<IntRange> {
    if (pattern.isEmpty()) return emptyList()
    val i = text.indexOf(pattern, ignoreCase = true)
    return if (i < 0) emptyList() else listOf(i until i + pattern.length)
  }
}

// ---- texts ----

private fun renderText(
  text: CharSequence,
  modifier: Modifier,
  onClickLink: (HandlerScope.(LinkAnnotation) -> Unit)?,
  inlineContent: Map<String, InlineTextContent> = emptyMap(),
) {
  UiTree.node("text", text.toString()) {
    val node = UiTree.currentNode!!
    modifier.applyTo(node)
    modifier.around {
      val a = text as? AnnotatedString
      a?.links?.forEach { (from, to, link) ->
        UiTree.node("link", a.text.substring(from, to)).onClick = handler { h -> onClickLink?.invoke(h, link) ?: (link as? LinkAnnotation.Clickable)?.linkInteractionListener?.invoke(link) }
      }
      a?.inline?.values?.forEach { id -> inlineContent[id]?.children?.invoke(id) }
    }
  }
}

fun UiText(textKey: String, color: Color? = null, modifier: Modifier = Modifier) = renderText(textKey, modifier, null)

/**
 * Only text, modifier, onClickLink and inlineContent reach the node in this stub; color, style,
 * trim, maxLines and overflow are ignored, whereas the host's text is drawn with them.
 */
fun NoriaContext.UiText(
  text: CharSequence,
  color: Color? = null,
  modifier: Modifier = Modifier,
  style: Any? = null,
  paragraphStyle: NoriaParagraphStyle? = null,
  inlineContent: Map<String, InlineTextContent> = emptyMap(),
  trim: Trim? = null,
  trimMode: Trim? = null,
  fontWeight: FontWeight? = null,
  maxLines: Int = Int.MAX_VALUE,
  overflow: TextOverflow = TextOverflow.Clip,
  textColor: Color? = null,
  textStyle: Any? = null,
  onClickLink: (HandlerScope.(LinkAnnotation) -> Unit)? = null,
) = renderText(text, modifier, onClickLink, inlineContent)

fun NoriaContext.UiText(textKey: String, color: Color? = null, modifier: Modifier = Modifier) = renderText(textKey, modifier, null)

fun UiText(context: NoriaContext, text: CharSequence, color: Color? = null, modifier: Modifier = Modifier) = renderText(text, modifier, null)

/** Plain text. */
fun Text(text: CharSequence, modifier: Modifier = Modifier, style: TextStyle? = null, maxLines: Int = Int.MAX_VALUE, color: Color? = null) =
  renderText(text, modifier, null)

/**
 * style, maxLines and color are dropped in this stub, so the node holds the whole unstyled text;
 * the host's text applies them.
 */
fun NoriaContext.Text(text: CharSequence, modifier: Modifier = Modifier, style: TextStyle? = null, maxLines: Int = Int.MAX_VALUE, color: Color? = null) =
  renderText(text, modifier, null)

/** Builder of themed annotated text; [builder] is the underlying annotated string builder. */
class ThemedAnnotatedStringBuilder {
  val builder = AnnotatedString.Builder()
  // color and style are ignored in this stub, which appends plain text; the host's builder styles
  // the appended run with them.
  fun text(text: String, color: Color? = null, style: ThemeKey<TextSpec>? = null) = builder.append(text)
  fun append(text: CharSequence) = builder.append(text)
  fun appendInlineContent(id: String) { builder.inline[builder.length] = id }
  fun link(text: String, link: LinkAnnotation, color: Color? = null) {
    val from = builder.length
    builder.append(text)
    builder.links += Triple(from, builder.length, link)
  }
  fun toAnnotatedString() = builder.toAnnotatedString()
}

fun buildThemedAnnotatedString(block: ThemedAnnotatedStringBuilder.() -> Unit): AnnotatedString =
  ThemedAnnotatedStringBuilder().apply(block).toAnnotatedString()

fun NoriaContext.buildThemedAnnotatedString(block: ThemedAnnotatedStringBuilder.() -> Unit): AnnotatedString =
  fleet.compose.theme.components.buildThemedAnnotatedString(block)

/** The text; the matched ranges would be highlighted (no pixels). */
fun buildStringWithMatcher(
  text: String,
  matcher: Matcher? = null,
  color: Color? = null,
  textColor: Color? = null,
  regexTextSpec: Color? = null,
  style: ThemeKey<TextSpec>? = null,
): AnnotatedString = AnnotatedString(text)

/**
 * The matcher is never called in this stub, so no match ranges are marked in the result, unlike
 * the host's builder.
 */
fun NoriaContext.buildStringWithMatcher(
  text: String,
  matcher: Matcher? = null,
  color: Color? = null,
  textColor: Color? = null,
  regexTextSpec: Color? = null,
  style: ThemeKey<TextSpec>? = null,
): AnnotatedString = AnnotatedString(text)

/** Inline content slot [id] of an annotated text, drawn by [content]. */
fun NoriaContext.inlineContentElement(id: String, width: Dp = 16.dp, content: NoriaContext.(String) -> Unit): Pair<String, InlineTextContent> =
  id to InlineTextContent(androidx.compose.ui.text.Placeholder(androidx.compose.ui.unit.TextUnit(width.value), androidx.compose.ui.unit.TextUnit(width.value),
    androidx.compose.ui.text.PlaceholderVerticalAlign.Center)) { UiScope.content(it) }

// ---- icons and buttons ----

fun Icon(iconKey: ThemeKey<String>, modifier: Modifier = Modifier, alt: String? = null, tint: Any? = null) {
  UiTree.node("icon", iconText(iconKey)).also { modifier.applyTo(it) }
}

fun Icon(icon: ThemeKey<String>?, tint: Any? = null, modifier: Modifier = Modifier, unused: Unit = Unit) {
  if (icon != null) Icon(iconKey = icon, modifier = modifier, tint = tint)
}

fun NoriaContext.Icon(iconKey: ThemeKey<String>, modifier: Modifier = Modifier, alt: String? = null, tint: Any? = null) =
  fleet.compose.theme.components.Icon(iconKey = iconKey, modifier = modifier, alt = alt, tint = tint)

fun NoriaContext.Icon(icon: ThemeKey<String>?, tint: Any? = null, modifier: Modifier = Modifier, unused: Unit = Unit) =
  fleet.compose.theme.components.Icon(icon = icon, tint = tint, modifier = modifier)

/** Node "button": text or icon placeholder; click runs [onClick] unless disabled. */
fun renderButton(kind: String, text: String?, icon: ThemeKey<String>?, modifier: Modifier, enabled: Boolean, onClick: (HandlerScope.() -> Unit)?): UiNode =
  UiTree.node(kind, listOfNotNull(icon?.let(::iconText), text).joinToString(" ")) {
    val node = UiTree.currentNode!!
    node.enabled = enabled
    if (enabled && onClick != null) node.onClick = handler(onClick)
    modifier.applyTo(node)
  }

fun Button(
  text: String? = null,
  icon: ThemeKey<String>? = null,
  modifier: Modifier = Modifier,
  style: ButtonStyle = ButtonStyle(),
  enabled: Boolean = true,
  title: String? = null,
  onClick: HandlerScope.() -> Unit,
) { renderButton("button", text ?: title, icon, modifier, enabled, onClick) }

/**
 * style is ignored in this stub, so the node gets no colours or decorations; the host's button is
 * drawn with it.
 */
fun NoriaContext.Button(
  text: String? = null,
  icon: ThemeKey<String>? = null,
  modifier: Modifier = Modifier,
  style: ButtonStyle = ButtonStyle(),
  enabled: Boolean = true,
  title: String? = null,
  onClick: HandlerScope.() -> Unit,
) { renderButton("button", text ?: title, icon, modifier, enabled, onClick) }

fun PrimaryButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, isEnabled: Boolean = true, onClick: HandlerScope.() -> Unit) {
  renderButton("button", text, null, modifier, enabled && isEnabled, onClick)
}

fun NoriaContext.PrimaryButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, isEnabled: Boolean = true, onClick: HandlerScope.() -> Unit) {
  renderButton("button", text, null, modifier, enabled && isEnabled, onClick)
}

fun GhostButton(icon: ThemeKey<String>, modifier: Modifier = Modifier, text: String? = null, style: ButtonStyle = ghostButtonStyle(), enabled: Boolean = true, onClick: HandlerScope.() -> Unit) {
  renderButton("button", text, icon, modifier, enabled, onClick)
}

fun GhostButton(key: ThemeKey<String>?, style: ButtonStyle = ghostButtonStyle(), modifier: Modifier = Modifier, enabled: Boolean = true, unused: Unit = Unit, onClick: HandlerScope.() -> Unit) {
  renderButton("button", null, key, modifier, enabled, onClick)
}

fun NoriaContext.GhostButton(icon: ThemeKey<String>, modifier: Modifier = Modifier, text: String? = null, style: ButtonStyle = ghostButtonStyle(), enabled: Boolean = true, onClick: HandlerScope.() -> Unit) {
  renderButton("button", text, icon, modifier, enabled, onClick)
}

fun NoriaContext.GhostButton(key: ThemeKey<String>?, style: ButtonStyle = ghostButtonStyle(), modifier: Modifier = Modifier, enabled: Boolean = true, unused: Unit = Unit, onClick: HandlerScope.() -> Unit) {
  renderButton("button", null, key, modifier, enabled, onClick)
}

fun NoriaContext.SmallGhostButton(icon: ThemeKey<String>, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: HandlerScope.() -> Unit) {
  renderButton("button", null, icon, modifier, enabled, onClick)
}

/** Icon-only button. */
fun NoriaContext.FleetIconButton(icon: ThemeKey<String>, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: HandlerScope.() -> Unit) {
  renderButton("button", null, icon, modifier, enabled, onClick)
}

/**
 * Compact button opening a popup menu of [subMenu]: clicking toggles the menu, whose items are
 * "menu-item" nodes.
 */
fun NoriaContext.CompactPopupButton(
  content: NoriaContext.() -> Unit,
  subMenu: List<MenuItem>,
  style: ButtonStyle = ButtonStyle(),
  description: String? = null,
  iconKey: ThemeKey<String>? = null,
  modifier: Modifier = Modifier,
) = noria.ui.components.popupToggle("popup-button", description ?: "", modifier, null, { UiScope.content() }) { renderMenu(subMenu) }

// ---- separators, tooltips, progress ----

fun horizontalSeparator(modifier: Modifier = Modifier) = modifier.wrap("separator") {}
fun NoriaContext.horizontalSeparator(modifier: Modifier = Modifier) = modifier.wrap("separator") {}
fun VerticalDivider(modifier: Modifier = Modifier) = modifier.wrap("separator") {}
fun NoriaContext.VerticalDivider(modifier: Modifier = Modifier) = modifier.wrap("separator") {}

/** Runs [invoke]; the tooltip text is appended to the next node's text as "(message)". */
fun NoriaContext.withTooltip(message: String, selectionTrigger: Trigger? = null, modifier: Modifier = Modifier, invoke: NoriaContext.() -> Unit) {
  UiTree.pendingFor { it.text = (it.text + " ($message)").trim() }
  UiScope.invoke()
}

/** Tooltip drawn by [tooltip]; only [invoke] is rendered. */
fun NoriaContext.withTooltip(tooltip: (NoriaContext) -> Unit, modifier: Modifier = Modifier, invoke: NoriaContext.() -> Unit, unused: Unit = Unit) =
  UiScope.invoke()

/** Shows [builder] at once: there is no delay here. */
fun NoriaContext.Delayed(delayedComposable: (NoriaContext.() -> Unit)? = null, builder: NoriaContext.() -> Unit) = UiScope.builder()

fun Delayed(builder: () -> Unit, delayedComposable: (() -> Unit)?) = builder()

/**
 * This stub drops modifier, which the host's spinner applies.
 */
fun NoriaContext.Spinner(modifier: Modifier = Modifier) { UiTree.node("progress", "[spinner]") }

fun NoriaContext.IndeterminateProgress(height: Dp = 2.dp, modifier: Modifier = Modifier) { UiTree.node("progress", "[progress]") }
fun IndeterminateProgress(height: Dp = 2.dp, modifier: Modifier = Modifier) { UiTree.node("progress", "[progress]") }
