// Stand-in for the host editor's UI toolkit focus: requesters are plain objects; there is no focus here.
package androidx.compose.ui.focus

import androidx.compose.ui.DataModifier
import androidx.compose.ui.Modifier

class FocusRequester {
  var requested = 0
    private set
  fun requestFocus() { requested++ }
  companion object { val Default = FocusRequester() }
}

class FocusProperties {
  var canFocus: Boolean = true
}

fun Modifier.focusRequester(requester: FocusRequester): Modifier = then(DataModifier("focusRequester", requester))
/**
 * The block never runs in this stub, unlike Compose, which applies it.
 */
fun Modifier.focusProperties(block: FocusProperties.() -> Unit): Modifier = this
