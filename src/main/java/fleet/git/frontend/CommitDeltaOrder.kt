/*
 * Comparator function that orders commit deltas by file path using fileAddressComparator.
 */
package fleet.git.frontend

import fleet.diff.frontend.path

private val CommitDeltaOrder = fun(f1: GitCommitDelta, f2: GitCommitDelta): Int {
  return fileAddressComparator.compare(f1.path, f2.path)
}
