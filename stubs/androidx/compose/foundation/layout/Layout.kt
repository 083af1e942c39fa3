// Stand-in for the host editor's UI toolkit layouts: rows, columns and boxes just run their content.
package androidx.compose.foundation.layout

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.wrap
import noria.NoriaContext
import noria.UiScope

/** Members shared by row and column scopes. */
interface WeightScope {
  /**
   * Returns the modifier unchanged, while Compose gives a weighted child a share of the row's or
   * column's leftover space in proportion to its weight.
   */
  fun Modifier.weight(weight: Float, fill: Boolean = true): Modifier = this
  fun Modifier.align(alignment: Alignment.Horizontal): Modifier = this
  fun Modifier.align(alignment: Alignment.Vertical): Modifier = this
}

interface RowScope : NoriaContext, WeightScope
interface ColumnScope : NoriaContext, WeightScope
interface BoxScope : NoriaContext {
  /**
   * Both return the modifier unchanged; in Compose, matchParentSize sizes the child to the Box and
   * align places it inside the Box.
   */
  fun Modifier.matchParentSize(): Modifier = this
  fun Modifier.align(alignment: Alignment): Modifier = this
}

object Arrangement {
  interface Horizontal
  interface Vertical
  interface HorizontalOrVertical : Horizontal, Vertical

  private data class Named(val name: String) : HorizontalOrVertical

  val Start: Horizontal = Named("Start")
  val End: Horizontal = Named("End")
  val Top: Vertical = Named("Top")
  val Bottom: Vertical = Named("Bottom")
  val Center: HorizontalOrVertical = Named("Center")
  val SpaceBetween: HorizontalOrVertical = Named("SpaceBetween")
  /**
   * This is only a named marker here, whereas Compose's spacedBy puts the given space between
   * adjacent children.
   */
  fun spacedBy(space: Dp): HorizontalOrVertical = Named("spacedBy($space)")
  fun spacedBy(space: Dp, alignment: Alignment.Horizontal): Horizontal = Named("spacedBy($space)")
  fun spacedBy(space: Dp, alignment: Alignment.Vertical): Vertical = Named("spacedBy($space)")
}

/**
 * Arrangement and alignment are ignored here, while Compose positions the row's children by them.
 */
fun Row(
  modifier: Modifier = Modifier,
  horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
  verticalAlignment: Alignment.Vertical = Alignment.Top,
  propagateMinConstraints: Boolean = false,
  clip: Boolean = false,
  content: RowScope.() -> Unit,
) = modifier.wrap("row") { UiScope.content() }

fun NoriaContext.Row(
  modifier: Modifier = Modifier,
  horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
  verticalAlignment: Alignment.Vertical = Alignment.Top,
  propagateMinConstraints: Boolean = false,
  clip: Boolean = false,
  content: RowScope.() -> Unit,
) = androidx.compose.foundation.layout.Row(modifier, horizontalArrangement, verticalAlignment, propagateMinConstraints, clip, content)

fun Row(context: NoriaContext, modifier: Modifier, verticalAlignment: Alignment.Vertical, content: RowScope.() -> Unit) =
  Row(modifier, verticalAlignment = verticalAlignment, content = content)

fun Column(
  modifier: Modifier = Modifier,
  verticalArrangement: Arrangement.Vertical = Arrangement.Top,
  horizontalAlignment: Alignment.Horizontal = Alignment.Start,
  propagateMinConstraints: Boolean = false,
  clip: Boolean = false,
  withModel: Boolean = false,
  reverseOrder: Boolean = false,
  content: ColumnScope.() -> Unit,
) = modifier.wrap("column") {
  val parent = noria.UiTree.currentNode
  val before = parent?.children?.size ?: 0
  UiScope.content()
  if (reverseOrder && parent != null) parent.children.subList(before, parent.children.size).reverse()
}

fun NoriaContext.Column(
  modifier: Modifier = Modifier,
  verticalArrangement: Arrangement.Vertical = Arrangement.Top,
  horizontalAlignment: Alignment.Horizontal = Alignment.Start,
  propagateMinConstraints: Boolean = false,
  clip: Boolean = false,
  withModel: Boolean = false,
  reverseOrder: Boolean = false,
  content: ColumnScope.() -> Unit,
) = androidx.compose.foundation.layout.Column(modifier, verticalArrangement, horizontalAlignment, propagateMinConstraints, clip, withModel, reverseOrder, content)

/**
 * contentAlignment is ignored here; Compose places the children inside the Box by it.
 */
fun Box(
  modifier: Modifier = Modifier,
  contentAlignment: Alignment = Alignment.TopStart,
  propagateMinConstraints: Boolean = false,
  clip: Boolean = false,
  content: BoxScope.() -> Unit = {},
) = modifier.wrap("box") { UiScope.content() }

fun NoriaContext.Box(
  modifier: Modifier = Modifier,
  contentAlignment: Alignment = Alignment.TopStart,
  propagateMinConstraints: Boolean = false,
  clip: Boolean = false,
  content: BoxScope.() -> Unit = {},
) = androidx.compose.foundation.layout.Box(modifier, contentAlignment, propagateMinConstraints, clip, content)

fun Box(context: NoriaContext, modifier: Modifier, contentAlignment: Alignment, content: BoxScope.() -> Unit) =
  Box(modifier, contentAlignment, content = content)

/** Empty space: nothing in the text tree. */
fun Spacer(modifier: Modifier = Modifier) = modifier.wrap("spacer") {}
fun NoriaContext.Spacer(modifier: Modifier = Modifier) = androidx.compose.foundation.layout.Spacer(modifier)
@JvmName("spacerIn")
fun Spacer(context: NoriaContext, modifier: Modifier = Modifier) = androidx.compose.foundation.layout.Spacer(modifier)

class PaddingValues(val start: Dp = 0.dp, val top: Dp = 0.dp, val end: Dp = 0.dp, val bottom: Dp = 0.dp) {
  constructor(all: Dp) : this(all, all, all, all)
  constructor(horizontal: Dp = 0.dp, vertical: Dp = 0.dp, unused: Unit = Unit) : this(horizontal, vertical, horizontal, vertical)
  fun calculateTopPadding() = top
  fun calculateBottomPadding() = bottom
}

fun PaddingValues.calculateStartPadding(layoutDirection: LayoutDirection) = if (layoutDirection == LayoutDirection.Ltr) start else end
fun PaddingValues.calculateEndPadding(layoutDirection: LayoutDirection) = if (layoutDirection == LayoutDirection.Ltr) end else start

// Size and padding modifiers do nothing without pixels.
fun Modifier.padding(all: Dp): Modifier = this
fun Modifier.padding(horizontal: Dp = 0.dp, vertical: Dp = 0.dp): Modifier = this
fun Modifier.padding(start: Dp = 0.dp, top: Dp = 0.dp, end: Dp = 0.dp, bottom: Dp = 0.dp): Modifier = this
fun Modifier.padding(paddingValues: PaddingValues): Modifier = this
fun Modifier.fillMaxSize(fraction: Float = 1f): Modifier = this
fun Modifier.fillMaxWidth(fraction: Float = 1f): Modifier = this
fun Modifier.fillMaxHeight(fraction: Float = 1f): Modifier = this
fun Modifier.width(width: Dp): Modifier = this
fun Modifier.height(height: Dp): Modifier = this
fun Modifier.size(size: Dp): Modifier = this
fun Modifier.size(width: Dp, height: Dp): Modifier = this
fun Modifier.requiredHeight(height: Dp): Modifier = this
fun Modifier.widthIn(min: Dp = Dp.Unspecified, max: Dp = Dp.Unspecified): Modifier = this
fun Modifier.heightIn(min: Dp = Dp.Unspecified, max: Dp = Dp.Unspecified): Modifier = this
fun Modifier.wrapContentWidth(align: Alignment.Horizontal = Alignment.CenterHorizontally, unbounded: Boolean = false): Modifier = this
/**
 * Returns the modifier unchanged, while Compose shifts the content by x and y.
 */
fun Modifier.offset(x: Dp = 0.dp, y: Dp = 0.dp): Modifier = this
