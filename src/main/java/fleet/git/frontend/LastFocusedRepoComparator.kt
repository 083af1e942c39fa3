package fleet.git.frontend

import fleet.api.FileAddress

// Puts the last focused repository first, the rest ordered by path.
internal class LastFocusedRepoComparator(
  private val lastFocusedRepo: FileAddress?,
) : (DiscoveryResult, DiscoveryResult) -> Int {
  override fun invoke(left: DiscoveryResult, right: DiscoveryResult): Int {
    return when {
      // When both sides equal the last focused repo this returns -1 both ways, so equal items are
      // not reported as equal.
      left.address == lastFocusedRepo -> -1
      right.address == lastFocusedRepo -> 1
      else -> left.address.path.joinToString().compareTo(right.address.path.joinToString())
    }
  }
}
