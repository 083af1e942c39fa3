/*
 * Merges successful and failed discovery results into one list, sorted so the last focused
 * repository comes first and the rest follow by joined path.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import noria.NoriaContext

internal class DiscoveryResultsMemo(
  private val successes: List<DiscoveryResult.DiscoveredRepository>,
  private val failures: List<DiscoveryResult.DiscoveryFailed>,
  private val lastFocusedRepo: FileAddress?,
) : (NoriaContext) -> List<DiscoveryResult> {
  override fun invoke(context: NoriaContext): List<DiscoveryResult> {
    val comparator = LastFocusedRepoComparator(lastFocusedRepo)
    return (successes + failures).sortedWith(Comparator { left, right -> comparator(left, right) })
  }
}
