// Stand-in for the host editor's split view: both parts are rendered, one after the other.
package noria.ui.components.split

import androidx.compose.ui.Modifier
import androidx.compose.ui.wrap
import noria.NoriaContext
import noria.StateCell
import noria.UiScope
import noria.UiTree

enum class SplitDirection { VERTICAL, HORIZONTAL }

sealed class StretchPolicy {
  data class Ratio(val ratio: Float = 0.5f) : StretchPolicy()
  data class Fixed(val size: Float) : StretchPolicy()
}

enum class SplitPartSlot { First, Second }

@JvmInline
value class Pixels(val value: Double)

/** Divider position and the scroll offsets asked for each part. */
class SplitState(val policy: StretchPolicy) {
  val scrolls = HashMap<SplitPartSlot, Pixels>()
  fun scrollPartTo(slot: SplitPartSlot, offset: Pixels) { scrolls[slot] = offset }
  companion object {
    fun fromPolicy(policy: StretchPolicy): SplitState = SplitState(policy)
  }
}

class SplitViewOptions(val animated: Boolean = false)

fun animatedSplitViewOptions() = SplitViewOptions(true)
fun NoriaContext.animatedSplitViewOptions() = SplitViewOptions(true)

class SplitScope internal constructor() {
  internal var first: (NoriaContext.() -> Unit)? = null
  internal var second: (NoriaContext.() -> Unit)? = null
  /** Content of the first part; not shown when [visible] is false. */
  fun first(visible: Boolean = true, content: NoriaContext.() -> Unit) { if (visible) first = content }
  fun second(visible: Boolean = true, content: NoriaContext.() -> Unit) { if (visible) second = content }
}

/** Renders the first part, then the second, each under a "split-part" node. */
fun NoriaContext.splitView(
  direction: SplitDirection? = SplitDirection.HORIZONTAL,
  stretchPolicy: StretchPolicy = StretchPolicy.Ratio(),
  options: SplitViewOptions = SplitViewOptions(),
  state: StateCell<SplitState>? = null,
  modifier: Modifier = Modifier,
  content: SplitScope.() -> Unit,
) {
  val scope = SplitScope().apply(content)
  modifier.wrap("split") {
    scope.first?.let { f -> UiTree.node("split-part", "first") { UiTree.scope("first") { UiScope.f() } } }
    scope.second?.let { f -> UiTree.node("split-part", "second") { UiTree.scope("second") { UiScope.f() } } }
  }
}
