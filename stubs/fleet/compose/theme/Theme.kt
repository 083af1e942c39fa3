// Stand-in for the host editor's theme access and small theme-level helpers (test data, effects, popups).
package fleet.compose.theme

import androidx.compose.ui.DataModifier
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.Shape
import fleet.compose.theme.ui.ShadowSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.ReadScope
import noria.UiScope
import noria.UiTree
import noria.model.ActionContext
import noria.model.Theme
import noria.model.ThemeKey

val LocalTheme = noria.Local { Theme.Default }

val ReadScope.theme: Theme get() = LocalTheme.current
fun getTheme(): Theme = LocalTheme.current
@JvmName("getThemeOf")
fun ReadScope.getTheme(): Theme = LocalTheme.current

/** Text style coloured by [key], based on [base]. */
fun theme(key: ThemeKey<Color>, base: TextStyle = TextStyle()): TextStyle = base.copy(color = LocalTheme.current[key])

val NoriaContext.density: Density get() = Density.Default

/** Contrast factor of the current theme. */
val NoriaContext.contrast: Float get() = 1f

enum class Edge { Top, Bottom, Start, End }

/** Attaches test data to an element; kept on the modifier only. */
fun Modifier.testData(testDataKey: Any?, value: Any?): Modifier = then(DataModifier(testDataKey, value))
@JvmName("testDataOf")
fun testData(modifier: Modifier, key: Any?, value: Any?): Modifier = modifier.testData(key, value)

/** Runs [block] once per view (per call position) in the UI effect scope. */
fun NoriaContext.launchOnce(block: suspend CoroutineScope.() -> Unit) {
  UiTree.slot(block.javaClass, null) { UiTree.Effect(UiTree.effectScope.launch(block = block)) }
}

/** Like LaunchedEffect, off the UI thread. */
fun NoriaContext.LaunchedBackgroundEffect(vararg keys: Any?, block: suspend CoroutineScope.() -> Unit) {
  UiTree.slot(block.javaClass, keys.toList()) { UiTree.Effect(UiTree.effectScope.launch(block = block)) }
}

class FontRasterizationSettings
val localFontRasterizationSettings = noria.Local { FontRasterizationSettings() }

/** Records the action context of the element it modifies. */
class ActionContextCollector {
  @Volatile var actionContext: ActionContext? = null
}

private class CollectorModifier(val collector: ActionContextCollector) : Modifier.Element {
  override fun <T> around(block: () -> T): T { collector.actionContext = UiScope.currentActionContext; return block() }
}

fun Modifier.actionContextCollector(collector: ActionContextCollector): Modifier = then(CollectorModifier(collector))

val defaultPopupModifier: Modifier = Modifier

/**
 * Every argument is ignored in this stub, which returns a bare Modifier; the host's popup modifier
 * draws the background, shape, shadow and border.
 */
fun popupModifier(backgroundColor: ThemeKey<Color>? = null, shape: Shape? = null, shadow: Dp = 0.dp, borderColor: ThemeKey<Color>? = null): Modifier = Modifier
fun NoriaContext.popupModifier(backgroundColor: ThemeKey<Color>? = null, shape: Shape? = null, shadow: Dp = 0.dp, borderColor: ThemeKey<Color>? = null): Modifier = Modifier

/** Native paint of this colour. */
fun Color.toPaint(): org.jetbrains.skia.Paint = org.jetbrains.skia.Paint().also { it.color = argb.toInt() }
