/*
 * True when a HeadDiffPair is unloaded, lacks its working-copy editor while not Removed, or lacks
 * its head editor while not Added.
 */
package fleet.git.frontend

import fleet.git.protocol.GitFileStatus

internal object HeadDiffPairNeedsLoad : Function1<HeadDiffPair, Boolean> {
  override fun invoke(it: HeadDiffPair): Boolean {
    return !it.isLoaded || (it.workingCopyEditor == null && it.status != GitFileStatus.Removed || (it.headEditor == null && it.status != GitFileStatus.Added))
  }
}
