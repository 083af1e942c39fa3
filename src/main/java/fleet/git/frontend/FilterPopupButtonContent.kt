/*
 * Lays out a filter popup button from two slots, the label and an icon that depends on whether the
 * popup is shown, measured together by one remembered multi-content policy.
 */
package fleet.git.frontend

import androidx.compose.runtime.remember
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MultiContentMeasurePolicy

import fleet.compose.theme.components.Colors

import noria.NoriaContext
import noria.impl.Runtime

private class FilterPopupButtonContent(private val text: String,
private val isDefault: Boolean,
private val colors: Colors,
private val popupShown: Boolean)
: (NoriaContext) -> Unit {
  override fun invoke(context: NoriaContext) {
    // The measure policy receives the measurables grouped in this list order, text slot first and
    // icon second, and each closure lists the values it captures.
    val contents = listOf(
      Runtime.closure(arrayOf<Any?>(text, isDefault, colors), FilterPopupButtonText(text, isDefault, colors)),
      Runtime.closure(arrayOf<Any?>(popupShown), FilterPopupButtonIcon(popupShown)),
    )
    Runtime.enterScope(context, 522)
    // the measure policy is created once and kept across recompositions
    val measure = context.remember { Runtime.closure(arrayOf<Any?>(), FilterPopupButtonLayout) }
    Runtime.exitScope(context)
    context.Layout(contents, measurePolicy = MultiContentMeasurePolicy(measure))
  }
}
