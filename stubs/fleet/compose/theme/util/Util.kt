// Stand-in for the host editor's theme math helpers.
package fleet.compose.theme.util

fun Float.ceil(): Float = kotlin.math.ceil(this)
