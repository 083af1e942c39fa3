// Stand-in for the host editor's UI toolkit font weights.
package androidx.compose.ui.text.font

/**
 * No check that weight is in 1..1000, unlike Compose.
 */
data class FontWeight(val weight: Int) {
  companion object {
    val Medium = FontWeight(500)
  }
}
