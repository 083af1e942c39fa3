/*
 * Updates a progress record by replacing its text with the given line; a null fraction keeps the
 * previous fraction.
 */
package fleet.git.frontend

import fleet.api.BackendProgress

import kotlin.jvm.functions.Function1

internal class UpdateProgressLine(private val line: String, private val fraction: Double?) : Function1<BackendProgress, BackendProgress> {
  override fun invoke(progress: BackendProgress): BackendProgress {
    return progress.copy(text = line, fraction = fraction ?: progress.fraction)
  }
}
