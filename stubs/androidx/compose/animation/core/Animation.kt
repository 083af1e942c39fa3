// Stand-in for the host editor's UI toolkit animations: the target value is reached at once.
package androidx.compose.animation.core

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Dp

class AnimationSpec<T>(val durationMillis: Int)

fun <T> tween(durationMillis: Int = 300, delayMillis: Int = 0): AnimationSpec<T> = AnimationSpec(durationMillis)

/**
 * Gives the target value at once and ignores the spec; Compose animates towards it.
 */
fun animateDpAsState(targetValue: Dp, animationSpec: AnimationSpec<Dp> = tween(), label: String = ""): State<Dp> =
  object : State<Dp> { override val value = targetValue }
