// Stand-in for the host editor's UI toolkit platform locals.
package androidx.compose.ui.platform

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Density

/**
 * Compose throws when none is provided; this stub falls back to Density.Default.
 */
val LocalDensity = staticCompositionLocalOf<Density> { Density.Default }
