// Stand-in for the host editor's UI toolkit runtime: remembered values, states, effects and locals.
package androidx.compose.runtime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.StateCell
import noria.UiTree
import kotlin.reflect.KProperty

/** Plain marker: no compiler plug-in, composable functions are ordinary functions. */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.TYPE, AnnotationTarget.TYPE_PARAMETER, AnnotationTarget.PROPERTY_GETTER)
@Retention(AnnotationRetention.BINARY)
annotation class Composable

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
annotation class Stable

@Target(AnnotationTarget.CLASS)
annotation class Immutable

interface State<out T> : noria.Cell<@UnsafeVariance T> {
  override val value: T
}

interface MutableState<T> : State<T>, StateCell<T> {
  override var value: T
}

private class MutableStateImpl<T>(@Volatile override var value: T) : MutableState<T> {
  override fun toString() = "MutableState($value)"
}

fun <T> mutableStateOf(value: T): MutableState<T> = MutableStateImpl(value)

operator fun <T> State<T>.getValue(thisObj: Any?, property: KProperty<*>): T = value
operator fun <T> MutableState<T>.setValue(thisObj: Any?, property: KProperty<*>, value: T) { this.value = value }

/** Value kept across renders of the same view at this call position, recomputed when [keys] change. */
fun <T> remember(vararg keys: Any?, calculation: () -> T): T = UiTree.slot(calculation.javaClass, keys.toList(), calculation)
fun <T> NoriaContext.remember(vararg keys: Any?, calculation: () -> T): T = androidx.compose.runtime.remember(*keys, calculation = calculation)

/** Launched when first rendered and again (the old one cancelled) when [keys] change. */
fun LaunchedEffect(vararg keys: Any?, block: suspend CoroutineScope.() -> Unit) {
  UiTree.slot(block.javaClass, keys.toList()) { UiTree.Effect(UiTree.effectScope.launch(block = block)) }
}

fun NoriaContext.LaunchedEffect(vararg keys: Any?, block: suspend CoroutineScope.() -> Unit) =
  androidx.compose.runtime.LaunchedEffect(*keys, block = block)

/** Value looked up from the enclosing providers, else the default. */
open class CompositionLocal<T>(default: () -> T) : noria.Local<T>(default)

class ProvidableCompositionLocal<T>(default: () -> T) : CompositionLocal<T>(default)

fun <T> staticCompositionLocalOf(default: () -> T) = ProvidableCompositionLocal(default)
